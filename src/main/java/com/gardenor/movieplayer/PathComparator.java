package com.gardenor.movieplayer;

import java.util.Comparator;

class PathComparator implements Comparator
{
	final DirectoryCursor owner;
	private String prefix;
	
	PathComparator(DirectoryCursor directoryCursor, String prefixPath) 
	{
		super();
		owner = directoryCursor;
		prefix = prefixPath;
	}
	
	private int findMismatch(String path1, String path2, int start)
	{
		// Returns -1 only for equal paths. When one path is a prefix of the other, the shorter
		// one's length is the mismatch, so "/v/a" sorts before "/v/ab".
		for(int i = start; ( i<path1.length() ) && (i<path2.length()) ; i++)
		{
			if( path1.charAt(i)!=path2.charAt(i))
			{
				return i;
			}
		}
		return path1.length() == path2.length() ? -1 : Math.min(path1.length(), path2.length());
	}
	
	// Paths that still have a directory part after the first difference sort after plain files
	private int compareFrom(String path1, String path2, int start)
	{
		int result = 0;
		int slash1 = -1;
		int slash2 = -1;		
		int mismatch = findMismatch(path1, path2, start);
		if(mismatch == -1)
		{
			return 0;
		}
		else
		{
			slash1 = path1.indexOf('/', mismatch) ;
			slash2 = path2.indexOf('/', mismatch);
			if( (slash1<0) && (slash2>=0))
			{
				result = -1;
			}
			else if( (slash1>=0) && (slash2<0))
			{
				result = 1;
			}
			else
			{
				// Both sides have or lack a later '/', so the remainders are compared ignoring
				// case.
				result = path1.substring(mismatch).compareToIgnoreCase(path2.substring(mismatch));
			}
		}
		return result;	
	}
	
	
	public int comparePaths(PlaylistEntry pathentry1, PlaylistEntry pathentry2)
	{
		int i = 0;
		// The shared prefix is skipped; a null prefix compares from index 0.
		if( prefix != null)
		{
			i = prefix.length();
		}
		return compareFrom(pathentry1.mPath, pathentry2.mPath, i);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return comparePaths((PlaylistEntry)o1, (PlaylistEntry)o2);
	}
}
