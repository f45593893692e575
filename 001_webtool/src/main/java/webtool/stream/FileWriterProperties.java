/*
 * Holds a file writer's settings (a target file pattern, an optional target directory and several
 * flags), stores them in a versioned format, and turns them into concrete paths through a
 * VariableResolver. It sits in a Branch tree: the parent link comes from the constructor or
 * setParentBranch, the target directory is made a child of this object, and getParentTestName
 * walks upward through that chain. readFrom builds an instance by class name, links its parent and
 * only then reads the fields, while writeOn writes the class name before the fields, so the two
 * must stay in step. FileStreamWriter calls the resolve and check methods before opening its
 * output stream.
 */
package webtool.stream;

import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.ParentTestNameProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Set;

import webtool.app.WebtoolConstants;

/**
 *  Standard set of file writer properties.
 */
public class FileWriterProperties implements RelocatableBranch, ParentTestNameProvider
{
    public static final String STR_WRITE_FILE =
        WebtoolConstants.get("write.file");

    public static final String STR_UNSUPPORTED_INPUT_WILD_CARD_FILE_WRITER =
        WebtoolConstants.get("unsupported.input.for.wildcardfilewriter");
	
	public static final String NL_UTF8 = "UTF-8";

	/**
	 * Default pattern, used both as the field's initial value and as the fallback when the pattern
	 * is written or read.
	 */
	public static final String NL_B_TXT = "%b.txt";
	
	public static final String NL_BAK = ".bak";
	
	private static final String DEFAULT_TARGET_PATTERN = NL_B_TXT;

	/**
	 * Written as a byte by writeExternal; readExternal accepts 1 through this value and rejects
	 * anything else.
	 */
	public static final int VERSION = 5;
	
	// The wild target pattern.
	private String targetPattern = NL_B_TXT;
	
	// The target directory.
	private RelativeLocation targetDirectory = null;
  
    // Boolean to determine whether a .bak file should be created
    private boolean backup=false;

	// Boolean to determine whether the file content should be encoded by UTF8
    private boolean encodeUTF8 =false;
   
    // Boolean to determine whether the target directory overrides the input file's directory
    private boolean overrideInputDir;
  
    // Boolean marking that an apply is in progress
    private boolean inDoApply = false;
    
    // Boolean to determine whether non-existent target directories should be
    // created
    private boolean createDirectories = false;

    // Boolean to determine whether output is appended to the existing file
    private boolean append = false;	

	// Boolean to determine whether output is beautified automatically
	private boolean autoBeautify = false;
    
	protected String name;
	/**
	 * Not part of equality or of the stored fields; readFrom sets it from its caller before
	 * reading.
	 */
	private Branch parent;

	public FileWriterProperties()
	{
		this(null);
	}

	public FileWriterProperties(Branch parent)
	{
		this.parent = parent;
	}
    
    /** 
     * Checks equality.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
       // Two instances are equal when the pattern matches ignoring case and the directory and
       // every flag match. inDoApply counts even though writeExternal never stores it, so a
       // FileWriterProperties read back from a stream keeps its initial false value there.
       if( obj instanceof FileWriterProperties ){
          FileWriterProperties properties = (FileWriterProperties) obj;
          if( StringUtil.equalsIgnoreCase( targetPattern, properties.getTargetPattern() )
          	&& Util.equals(targetDirectory, properties.targetDirectory)
          	&& backup == properties.getBackup()
			&& encodeUTF8 == properties.getEncodeUTF8()
			&& overrideInputDir == properties.getOverrideInputDir()
			&& inDoApply == properties.getInDoApply()
			&& createDirectories == properties.getCreateDirectories()
			&& append == properties.getAppend()
			&& autoBeautify == properties.getAutoBeautify()){
             return true;
          }
       }
       return false;
    }

	public boolean getBackup()
	{
		return backup;
	}

	public boolean getEncodeUTF8()
	{
		return encodeUTF8;
	}

	public boolean getOverrideInputDir()
	{
		return overrideInputDir;
	}

	public boolean getInDoApply()
	{
		return inDoApply;
	}

	public boolean getCreateDirectories()
	{
		return createDirectories;
	}

	public boolean getAppend()
	{
		return append;
	}

	public String getTargetPattern()
	{
		return targetPattern;
	}

	public RelativeLocation getTargetDirectory()
	{
		return targetDirectory;
	}

	public void setBackup(boolean b)
	{
		this.backup = b;
	}

	public void setEncodeUTF8(boolean encode)
	{
		this.encodeUTF8 = encode;
	}

	public void setOverrideInputDir(boolean override)
	{
		this.overrideInputDir = override;
	}

	/**
	 * FileStreamWriter.resetStream sets this to true before it computes the output file; within
	 * this class only equals reads it.
	 */
	public void setInDoApply(boolean apply)
	{
		this.inDoApply = apply;
	}

	public void setCreateDirectories(boolean createDir)
	{
		this.createDirectories = createDir;
	}

	public void setAppend(boolean append)
	{
		this.append = append;
	}
		
	public void setTargetPattern(String targetPattern)
	{
		this.targetPattern = targetPattern;
	}

	public void setTargetDirectory(RelativeLocation targetDir)
	{
		// A null directory is accepted; a non-null one is re-parented to this object, whatever
		// branch it had before.
		this.targetDirectory = targetDir;
		
		if (targetDirectory != null)
			targetDirectory.setParentBranch(this);
	}    
	
	public static FileWriterProperties readFrom(SerializationInput in, Branch parent)
		throws IOException, ClassNotFoundException
	{
		// The class name is read first and instantiated through its public no-argument
		// constructor, so a subclass name yields a subclass instance.
		in.startClass();
		String className = in.readClassName();
		try {
			FileWriterProperties properties =
				(FileWriterProperties) Class.forName(className).newInstance();
			// The parent is set before readExternal because reading passes this object to
			// RelativeLocation.readFrom and the RelativeLocation constructor as their parent.
			properties.setParentBranch(parent);
			properties.readExternal(in);
			in.endClass();
			return properties;
		} catch (InstantiationException e) {
			// Instantiation failures surface as an IOException that carries only the message.
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	public void writeOn(SerializationOutput out) throws IOException
	{
		// Mirrors readFrom: class marker, class name, fields, end marker.
		out.startClass(this);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// Field order here must match readExternal's version 5 path: directory flag and location,
		// autoBeautify, append, encodeUTF8, createDirectories, backup, overrideInputDir, pattern.
		out.writeByteVersion(VERSION);

		// data present unless null
		out.writeBoolean(targetDirectory != null,
			"targetDirectory");
		if (targetDirectory != null)
			targetDirectory.writeOn(out);

		out.writeBoolean(autoBeautify, "autoBeautify");
		out.writeBoolean(append, "append");
		out.writeBoolean(encodeUTF8,"encodeUTF8");
		out.writeBoolean(createDirectories, "createDirectories");
		out.writeBoolean(backup, "backup");
		out.writeBoolean(overrideInputDir, "overrideInputDir");
		FileUtil.writeUTF(out, targetPattern, "targetPattern", DEFAULT_TARGET_PATTERN );
	}
	
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Versions outside 1 to VERSION are rejected here, so the default branch below is never
		// reached.
		if (version > VERSION || version < 1)
		    throw new UnsupportedVersion(version);

		// Cases fall through from newer to older, and each reads only the fields its version
		// added. Version 5 reads the directory; versions 4 and 3 reach autoBeautify, with 3 also
		// discarding addNewline; version 2 reads just autoBeautify; version 1 reads none of them.
		switch (version) {
			case 5:
				if (in.readBoolean("targetDirectory"))
					targetDirectory = RelativeLocation.readFrom(in, this);
			case 4:
			case 3:
                if( version < 4 ){
				   in.readBoolean("addNewline");
				}
			case 2:
				autoBeautify = in.readBoolean("autoBeautify");
			case 1:
				break;
			default:
				throw new UnsupportedVersion(version);
		}
		// Fields present in every version follow the switch, in the same order as writeExternal.
		append = in.readBoolean("append");
		encodeUTF8 = in.readBoolean("encodeUTF8");
		createDirectories = in.readBoolean("createDirectories");

        // Streams before version 5 carry a relativePath flag that is read only to keep the stream
        // position, then dropped.
        if( version < 5 ){
		   // obsolete relativePath flag, read and discarded
		   in.readBoolean("relativePath", true);
        }
		backup = in.readBoolean("backup");
        
        if( version < 5 ){
		   // Pre-5 streams hold the directory as a plain string after backup. An empty or missing
		   // value leaves targetDirectory null; otherwise it becomes a relative location unless
		   // the path is absolute.
		   String oldTargetDirectoryPath = FileUtil.readUTF(in, "targetDirectory");
		   if (StringUtil.hasContent(oldTargetDirectoryPath))
			{
			   targetDirectory = new RelativeLocation(oldTargetDirectoryPath, this,
			                       ! RelativeLocation.isAbsolutePath(oldTargetDirectoryPath));
			}
		}
		overrideInputDir = in.readBoolean("overrideInputDir");
		targetPattern = FileUtil.readUTF(in, "targetPattern", DEFAULT_TARGET_PATTERN);
	}
       

    /**
     * Sets the parent branch.
     *
     * @param parent Branch
     */
    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    /**
     * Returns the parent branch.
     *
     * @return Branch
     */
    public Branch getParentBranch()
    {
        return parent;
    }

    /**
     * Returns the properties' name.
     *
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the properties' name.
     *
     * @param name String
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the name of the outermost Tool among this object's ancestors,
     * or null if there is none.
     *
     * @return String
     */
    public String getParentTestName()
    {
        String name = null;
        // The loop starts at this object and overwrites name at each Tool it meets, so with two
        // Tool ancestors the farther one's name is returned; with none, the result is null.
        for (Branch b=this; b!=null; b=b.getParentBranch()) {
           if ( b instanceof Tool )
              name = ((Tool)b).getName();
        }
        return name;
    }

    /**
     * Gets the absolute path for the targetDirectory.
     * 
     * @param resolver variable resolver used to resolve the location
     * @return the path, or null if the targetDirectory is null
     */
    public String getAbsoluteTargetDirectory(VariableResolver resolver)
    {
       String ret = null;
       // Only a location that resolves to a FileProvider with a non-null file yields a path. Every
       // other case returns null, which FileStreamWriter.getOutputFile then replaces with the base
       // file's directory or the home directory.
       if( targetDirectory != null ){
    	  BaseLocation loc = targetDirectory.getFile(resolver);
    	  if (loc instanceof FileProvider) {
	          File file = ((FileProvider) loc).getFile();
	          if (file != null)
	             ret = FileUtil.attemptCanonicalPath(file);
    	  }
       }
       return ret;
    }
    
    /**
     * Gets the target file pattern with its variables resolved.
     *
     * @return the resolved pattern, or the pattern itself if it can't be resolved
     */
    public String getAbsoluteTargetPattern(VariableResolver resolver)
    {
       try {
          // A ParseException does not fail the call: it is logged and the raw pattern is returned,
          // so callers may receive unresolved variable text.
          return VariableResolverUtil.resolve(
             targetPattern, resolver,            
			 this);
          
       } catch (ParseException e) {
    	  Logger.getLogger().warn(e);
          // return the pattern itself
          return targetPattern;
       }
    }

    /**
     * Checks the target directory. Creates the directory when requested.
     * 
     * @return <b>True</b> if the directory exists or creation was attempted.
     */
    public boolean checkTargetDir(VariableResolver resolver)
    {
       boolean ret = false;
       File file = null;
       
       // The directory is resolved as in getAbsoluteTargetDirectory. Without a directory or a
       // FileProvider location the result stays false, and FileStreamWriter then opens no stream.
       if( targetDirectory != null ){
    	  BaseLocation loc = targetDirectory.getFile(resolver);
    	  if (loc instanceof FileProvider) {
	          file = ((FileProvider) loc).getFile();
    	  }
       }

       if (file != null)
        {
            ret = true;
            // An existing plain file where the directory should be is reported and fails the
            // check.
            if(file.exists() && !file.isDirectory())
            {
                AppLogger
                    .showMessage(WebtoolConstants.get(
                            "cannot.create.output.compound3", file
                                    .toString()));
                ret = false;
            }
            else if(!file.exists())
            {
                if (getCreateDirectories())
                {
                    // A failed mkdirs is reported but still leaves the result true, since the
                    // check only promises that creation was attempted.
                    if (!file.mkdirs())
                    {
                        AppLogger
                            .showMessage(WebtoolConstants
                                    .get("failed.to.create.compound", file
                                            .toString()));
                    }
                }
                else
                {
                    // A missing directory with createDirectories off is reported and fails the
                    // check.
                    AppLogger
                        .showMessage(WebtoolConstants.get(
                                "cannot.create.output.compound4",
                                file.toString()));
                    ret = false;
                }
            }
        }
        return ret;
    }
    
	public boolean getAutoBeautify()
	{
		return autoBeautify;
	}

	public void setAutoBeautify(boolean autoBeautify)
	{
		this.autoBeautify = autoBeautify;
	}
	
	public boolean isUsingDataSource(Set<String> columns){
		// A null or empty column set gives false. Otherwise the result is true when the pattern or
		// the directory refers to any of the columns.
		if (columns != null && columns.size() > 0) {
			if ((targetPattern != null && VariableResolverUtil.isUsingAccessorForColumns(columns, targetPattern))
					|| (targetDirectory != null && targetDirectory.isUsingDataSource(columns)))
				return true;
		}
		return false;
	}
		
}
