package com.gardenor.movieplayer;

/**
 * One directory listing entry. The name argument is stored as path and id as mId.
 */
class FileEntry
{
	final DirectoryCursor adapter;
	String path;
	long mId;
	int position;
	int kind;
	String parentPath;
	int flags;
	int count;
	
	public FileEntry(DirectoryCursor dircursor, String name, int kind, int position, long id, String title, int flags, int count)
	{
		super();
		adapter = dircursor;
		path = name;
		mId = id;
		this.kind = kind;
		this.position = position;
		this.parentPath = title;
		this.flags = flags;
		this.count = count;
	}
}
