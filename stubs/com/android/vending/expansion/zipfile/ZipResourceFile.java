/*
 * Stand-in for the expansion zip file reader of Google's downloader library, over java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
    public static final class ZipEntryRO
    {
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mCRC32; // -1 when unknown
        private final String mZipFileName;

        ZipEntryRO(String zipFileName, ZipEntry entry)
        {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName()
        {
            return mZipFileName;
        }
    }

    private final String mZipFileName;
    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException
    {
        mZipFileName = zipFileName;
        // Opens one zip only; the library's reader can also layer patch files over the main file,
        // which this stub cannot.
        mZipFile = new ZipFile(zipFileName);
    }

    public ZipEntryRO[] getAllEntries()
    {
        List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
        for (Enumeration<? extends ZipEntry> e = mZipFile.entries(); e.hasMoreElements();)
        {
            entries.add(new ZipEntryRO(mZipFileName, e.nextElement()));
        }
        return entries.toArray(new ZipEntryRO[entries.size()]);
    }

    public InputStream getInputStream(String assetPath) throws IOException
    {
        ZipEntry entry = mZipFile.getEntry(assetPath);
        return (entry == null) ? null : mZipFile.getInputStream(entry);
    }
}
