package com.elrorio.bytes;

import java.io.File;
import java.util.Enumeration;

// ---------------------------------------------------------------------------
/**
 * An enumeration that generates a list of files in a tree hierarchy.
 */

public class FileTreeEnumerator implements Enumeration
{
	static boolean verbose										= false;
	public static int maxDepth									= 100;
	public static int maxCount									= 1000;

	String basePath											= null;
	String currentPath										= null;
	int depth												= 0;
	int indexes[]											= new int [maxDepth];
	boolean recurseDirectories;
	boolean includeDirectories;
	boolean matchFullPath;
	String pattern;
	boolean hasPending										= false;
	File nextFile											= null;
	boolean advanceNeeded									= true;

	String[] entries										= null;





    /**
     * Create a new FileTreeEnumerator object.
     *
     * @param rootPath The path where the files are to be searched.
     * @param pattern A simple regular expression pattern to be used to
     * match against file full-paths or file-names - this is explained
     * more fully below.
     * @param recurseDirectories If true, the entire tree below the given
     * root path will be searched.
     * @param includeDirectories If true, directory paths will be
     * enumerated in addition to file paths.
     * @param matchFullPath If true, the entire full file path below the
     * given root path will be matched against the pattern, if
     * false, just the file name will be matched.
     */

    public FileTreeEnumerator
    (
    String rootPath,
    String pattern,
    boolean recurseDirectories,
    boolean includeDirectories,
    boolean matchFullPath
    	)
    {
    super();
    File f;
    // Prefer the canonical path, fall back to the absolute path
    	f= new File(rootPath);
    	try
    	{
                basePath= f.getCanonicalPath();
    	}
    	catch(Exception e)
    	{
    		System.err.println(messages[4]);
    		basePath = f.getAbsolutePath();
    	}
    currentPath = basePath;

    for (int i= 0; i < FileTreeEnumerator.maxDepth; i++)
    	{
        indexes[i]= 0;
    	}

    this.pattern = new String(pattern);
    this.recurseDirectories = recurseDirectories;
    this.includeDirectories = includeDirectories;
    this.matchFullPath = matchFullPath;
    // Read the contents of the root folder.
    File root = new File(this.basePath);
	entries = root.list();
	if (verbose)
	{
		try
		{
			System.out.print(messages[7] + root.getCanonicalPath());
		}
		catch (Exception e)
		{
			System.err.println(messages[4]);
			System.out.println(messages[6] + root.getAbsolutePath());
		}
		System.out.print(recurseDirectories? messages[3]: "");
		System.out.print(includeDirectories? messages[8]: "");
		System.out.print(matchFullPath? messages[0]: "");
		System.out.print(messages[5] + entries.length);
		System.out.println(messages[2]);
		System.out.println(messages[1] + pattern);
	}
    }




    // -----------------------------------------------------------------------
    public Object nextElement()
    {
    if(advanceNeeded) advance();
    advanceNeeded = true;
    return nextFile;
    }


    // -----------------------------------------------------------------------
    public boolean hasMoreElements()
    {
    if (advanceNeeded) advance();
    return hasPending;
    	}


    // -----------------------------------------------------------------------
    /**
    * File name pattern matching.  The file name pattern
    * uses the following special characters:
    *
    * <ul><li>* - Matches zero or more characters</li>
    *    <li>? - Matches exactly one character</ul>
    *
    * Different wild cards can also be used to build a logical OR combination of
    * patterns to match. For example, the filename pattern*.log|*.txt|*.xyz can
    * be used to match files with either .log, .txt or .xyz extensions.
    *
    *
    * @param p The filename wildcard pattern.
    * @param s The test filename.
    * @return A boolean flagging whether the test filename s matches the wildcard pattern in p.
    */

    public boolean matchesPattern(String p, String s)
    {
    int pi          = 0;
    int si          = 0;

    while (true)
        {
        boolean patternComplete= (p.length() <= pi) || p.charAt(pi) =='|';
        boolean stringComplete= si >= s.length();

        if ( stringComplete && patternComplete )
            {
            return true;
            }
        else if ( !stringComplete && !patternComplete && p.charAt(pi) != '*'
            && (p.charAt(pi) == '?' || p.charAt(pi) == s.charAt(si)) )
            {
            ++pi;
            ++si;
            }
        else
            {
            if ( !patternComplete && p.charAt(pi) == '*' )
                {
                pi++;
                int end= p.indexOf('|', pi);

                for (int i= s.length(); i >= si; i--)
                    {
                    if (matchesPattern(
                            p.substring(pi, end == -1 ? p.length() : end),
                            s.substring(i)))        return true;
                    }
                }
            // Try the next alternative after '|', from the start of the string
            pi= p.indexOf('|', pi);
            if( pi == -1)        return false;
            else 	          pi++;
            si= 0;
            }
        }
    }
    	// -----------------------------------------------------------------------
    /**
    * Advance to the next raw file record.
    */

    private void advance()
    {
	File f;
	String name;
	if (verbose) System.out.println(messages[10] + currentPath);

	while (depth != -1 && advanceNeeded)
		{
		if (verbose)
			{
			System.out.println(messages[13] + currentPath);
			System.out.println(messages[12] + Integer.toString(
				depth));
			System.out.println(messages[1] + pattern);
			System.out.println(messages[11]
				+ Integer.toString(indexes[depth]));
			}

		if (entries == null || indexes[depth] == entries.length)
			{
			// This level is exhausted, move up one level in the tree, we're
			// done when depth is -1.
			if (--depth<0) break;

			if (currentPath.endsWith(File.separator))
				currentPath= currentPath.substring(0, currentPath.length()
					- File.separator.length());
			currentPath= currentPath.substring(0, currentPath.lastIndexOf(File
				.separator));
			entries= new File(currentPath).list();
			continue;
			}

		name = entries[indexes[depth]];

		f= new File(currentPath + File.separator +
			entries[indexes[depth]]);
		boolean directoryFlag = false;
		if (verbose)
			System.out.println(messages[9] + currentPath + File.separator + entries
				[indexes[depth]]);
		directoryFlag = f.isDirectory();
		// Folders maxDepth levels down are not descended into
		boolean recurse = recurseDirectories && depth + 1 < indexes.length;
		if (directoryFlag)
			{
			if (recurse || includeDirectories)
				{
				if (recurse && !includeDirectories)
					{
					// Descend into the directory without returning it.
					currentPath= f.getAbsolutePath();
					indexes[depth]++;
					depth++;
					indexes[depth]= 0;
					entries= new File(currentPath).list();
					continue;
					}
				if (!recurse)
					{
					// Return the directory itself without descending.
					indexes[depth]++;
					nextFile= f;
					advanceNeeded= false;
					hasPending= true;
					return;
					}
				// Return the directory and descend into it.
				currentPath= f.getAbsolutePath();
				indexes[depth]++;
				nextFile= f;
				advanceNeeded= false;
				hasPending= true;
				depth++;
				indexes[depth]= 0;
				entries= new File(currentPath).list();
				return;
				}
			else
				{
				indexes[depth]++;
				continue;
				}
			}

		boolean matched;
		if (matchFullPath) matched = matchesPattern(pattern, f.getPath());
		else matched = matchesPattern(pattern, f.getName());
		if (matched)
			{
			indexes[depth]++;
			nextFile= f;
			advanceNeeded= false;
			hasPending= true;
			return;
			}
		else indexes[depth]++;
		}

	if (depth != -1) return;

	nextFile= null;
	hasPending= false;
	advanceNeeded= false;
	}

// Decodes the obfuscated message strings.
private static final String[] messages;
static
	{
	String[] strings = new String[14];

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[0]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[1]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[2]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[3]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[4]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[5]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[6]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[7]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[8]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[9]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[10]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[11]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[12]= new String(decodedStr).intern();
	}

	{
	char decodedStr[]= "".toCharArray();
	for (int i= 0, l= decodedStr.length; i < l; i++)
		{
		char c= decodedStr[i];
		switch (i % 5)
			{
			case 0: c ^= 14; break;
			case 1: c ^= 125; break;
			case 2: c ^= 9; break;
			case 3: c ^= 35; break;
			default: c ^= 57; break;
			}
		decodedStr[i]= c;
		}
	strings[13]= new String(decodedStr).intern();
	}

	messages= strings;
	}
}
