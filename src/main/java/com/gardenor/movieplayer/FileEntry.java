/*
 * Holds one listing entry's name, id and index range, plus its parent's path and index range,
 * together with the DirectoryCursor passed to the constructor; every field is set once by the
 * constructor.
 */
package com.gardenor.movieplayer;

/**
 * One directory listing entry. The id argument is stored as mId.
 */
class FileEntry
{
	/**
	 * The cursor given at construction; it is final, so an entry stays tied to that cursor.
	 */
	final DirectoryCursor owner;
	String name;
	long mId;
	int lastIndex;
	int firstIndex;
	String parentPath;
	int parentFirstIndex;
	int parentLastIndex;
	
	public FileEntry(DirectoryCursor dircursor, String name, int firstIndex, int lastIndex, long id, String parentPath, int parentFirstIndex, int parentLastIndex)
	{
		super();
		owner = dircursor;
		this.name = name;
		mId = id;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
		this.parentPath = parentPath;
		this.parentFirstIndex = parentFirstIndex;
		this.parentLastIndex = parentLastIndex;
	}
}
