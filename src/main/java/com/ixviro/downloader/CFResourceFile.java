package com.ixviro.downloader;

/**
 * One expansion file the game needs: main or patch, its version, its size in bytes and whether
 * its zip entries are checked.
 */
public class CFResourceFile
{
	public String mName;
	public boolean mIsMain;
	public int mFileVersion;
	public long mFileSize;
	public boolean mIsZip;

	public CFResourceFile(String name, boolean isMain, int fileVersion, long fileSize, boolean isZip)
	{
		mName = name;
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
		mIsZip = isZip;
	}
}
