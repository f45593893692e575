/*
 * Command-line tool that either builds a folder layout for test projects or writes a nightly
 * script of runTest commands for the tests found in them. main reads args[0]: "createDirs" leads
 * to createDirectoryStructure, which makes the suite folder, a folder per project name holding the
 * subfolders in dirs, and a Nightly_Scripts folder. Any other value leads to createNightlyScript,
 * which walks the project folders and their tests folders, has generateScript append one command
 * line per test to a shared StringBuilder, then writes the buffer to a file in Nightly_Scripts.
 */
package com.ellelia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class NightlyUtil{
      private static final String NL_ATTACHMENT = "attachments";
      private static final String NL_DATASOURCES = "datasources";
      private static final String NL_KEYSTORES = "keystores";
      private static final String NL_PREFERENCES = "preferences";
      private static final String NL_REPORTS = "reports";
      private static final String NL_RULES = "rules";
      private static final String NL_SCRIPTS = "scripts";
      private static final String NL_TESTS = "tests";
      private static final String NL_TRAFFIC = "traffic";
      private static final String NL_WSDL = "wsdl";
      
      private static final String NL_RUNTEST = "runTest ";
      private static final String NL_REPORT = "-report ";
      private static final String NL_OUTPUTERRORS = "-outputErrors ";
      /**
       * Appended verbatim right after the reports folder path, which getAbsolutePath returns
       * without a trailing separator, and before the stripped test name.
       */
      private static final String NL_WILD_CARD = "\\%d-";
      
      protected static final String NL_NIGHTLY_SCRIPTS = "Nightly_Scripts";
      protected static final String NL_TST = ".tst";
      
      /**
       * Subfolders made inside every project folder; generateScript and createNightlyScript depend
       * on the tests and reports entries being here.
       */
      private static final String[] dirs =
    {
            NL_ATTACHMENT,  
            NL_DATASOURCES,
            NL_KEYSTORES,
            NL_PREFERENCES,
            NL_REPORTS,
            NL_RULES,
            NL_SCRIPTS,
            NL_TESTS,
            NL_TRAFFIC,
            NL_WSDL
    };
      
      /**
       * Create directory structure for the given test suite directory
       * @param testDir
       * @param projNames
       */
      public static void createDirectoryStructure(File testDir, List<String> projNames)
      {
    	  // mkdirs also creates missing parents, while the later mkdir calls need their parent to
    	  // exist; their return values are ignored, so a folder that cannot be made is not
    	  // reported.
    	  if(!testDir.exists())
    		  testDir.mkdirs();
    	  
    	  for(String projName: projNames)
    	  {
    		  // Existing project folders and subfolders are left untouched, so running createDirs
    		  // again with the same names only adds what is missing.
    		  File projDir = new File(testDir, projName);
    		  if(!projDir.exists())
    			  projDir.mkdir();
    		  for(int i=0; i<dirs.length; i++)
    		  {
    			  File dir = new File(projDir, dirs[i]);
    			  if(!dir.exists())
    				  dir.mkdir();
    		  }
    	  }
    	  //create the nightly scripts folder
    	  File nsDir = new File(testDir, NL_NIGHTLY_SCRIPTS);
    	  if(!nsDir.exists())
    		  nsDir.mkdir();
      }
      
      /**
       * This will create a nightly script file under the Nightly_Scripts folder
       * in the given test suite directory.
       * @param testDir
       * @param name
       * @param reports
       * @throws IOException
       */
      public static void createNightlyScript(File testDir, String name, List<String> reports) throws IOException
      {
    	  StringBuilder sb = new StringBuilder();
    	  
    	  // listFiles returns null when testDir is not a folder or cannot be read, hence the null
    	  // guards in both loops; the script is then empty.
    	  File[] projDirs = testDir.listFiles(new ProjectFolderFilter());
    	  for(int i=0; projDirs != null && i<projDirs.length; i++)
    	  {
    		  File testsDir = new File(projDirs[i], NL_TESTS);
    		  if(testsDir.exists())
    		  {
    			  File[] tests = testsDir.listFiles(new TestFileFilter());
    			  for(int j=0; tests != null && j<tests.length; j++)
        		  {
        			  File test = tests[j];
        			  // Each test adds one line to the shared buffer, in the order listFiles
        			  // returns, which the platform does not fix.
        			  generateScript(testsDir, test, reports, sb);
        			  sb.append("\n");
        		  }
    		  }    		
    	  }
    	  //create the Nightly_Scripts folder if this test is a brand new one
    	  //(no projects/tests existed at runtime)
    	  File nsDir = new File(testDir, NL_NIGHTLY_SCRIPTS);
    	  // mkdir does not make parents, so if testDir itself is missing this folder is not made
    	  // and the FileWriter below throws an IOException to the caller.
    	  if(!nsDir.exists())
    		  nsDir.mkdir();
    	  
    	  FileWriter writer = null;
    	  try
    	  {
    		  File nsFile = new File(nsDir, name);
    		  // FileWriter replaces any existing file of that name and encodes with the platform
    		  // default charset.
    		  writer = new FileWriter(nsFile);
    		  writer.write(sb.toString());
    		  writer.flush();
    	  }
    	  finally
    	  {
    		  if(writer != null){writer.close();}
    	  }    	  
      }
      
      /**
       * Create a nightly script for a single test
       * @param testsDir
       * @param test
       * @param reports
       */
      public static void generateScript(File testsDir, File test, List<String> reports, StringBuilder sb)
      {			
			// For test /t/Store/tests/login.tst and reports [html, csv] this appends runTest
			// /t/Store/tests/login.tst -report -outputErrors /t/Store/reports\%d-login.html -html
			// -report -outputErrors /t/Store/reports\%d-login.csv -csv, each piece ending in a
			// space; with no reports only the runTest part is written.
			sb.append(NL_RUNTEST);
			sb.append(test.getAbsolutePath() + " ");
			
			//get the reports folder path to use as base result location w/wild card for individual test
			File projDir = testsDir.getParentFile();					
			// testsDir is the project's tests folder, so its parent is the project folder, whose
			// reports subfolder is the base of every output path.
			String folder = new File(projDir, NL_REPORTS).getAbsolutePath();
			for(String report: reports)
			{
				String loc = folder + NL_WILD_CARD + stripTST(test.getName()) +"."+report;
				sb.append(NL_REPORT + NL_OUTPUTERRORS + loc + " -"+report + " ");
			}			
      }
      
      /**
       * Strip the .tst extension and anything after it.
       * Returns an empty string if the name has no .tst extension.
       * @param name
       * @return
       */
      private static String stripTST(String name)
      {
    	  // indexOf finds the first .tst anywhere, so a.tst.bak gives a; a name starting with .tst
    	  // gives index 0 and, like a name without it, the empty string.
    	  int index = name.indexOf(NL_TST);
    	  if(index > 0)
    	  {
    		  return name.substring(0, index);
    	  }
    	  else
    	  {
    		  return "";
    	  }
      }
      
      public static void printHelpMsg(int num)
      {
          String NL_ERR = "Error, insufficient args: " + num;
          System.out.println(NL_ERR);
          
          String NL_MSG =  "Proper Usage:"+"\n"+
          "1st argument: operation (e.g. nightlyScript, createDirs)\n"+
          "\nNightly Script:\n"+
          "2nd argument: Test Directory (e.g. c:/home/tests/)\n"+
          "3rd argument: Script Name (e.g. nightly.script)\n"+
          "4th argument: Report type (e.g. html, csv, xml)\n"+
          "5th argument and on: additional Report Types\n"+
          "\nCreating Directory Structure"+
          "1st argument: Test Directory (e.g. c:/home/tests/)\n"+
          "2nd argument: Project Name (e.g. Johns_Store)\n"+
          "3rd argument and on: additional Projects Name";
          
          System.out.println(NL_MSG);
      }
      
      public static void main(String[] args) {
    	  if(args.length < 1)
    	  {
    		  printHelpMsg(args.length);	
    		  return;
    	  }
    	  else
    	  {
    		  String operation = args[0];
    		  final String NL_CREATEDIRS = "createDirs";
    		  // Only this exact value selects the directory operation; any other first argument
    		  // runs the nightly script branch.
    		  if(StringUtil.equals(operation, NL_CREATEDIRS))
    		  {
    			  // Needs the operation, the test folder and at least one project name.
    			  if(args.length < 3)
    		    	  {
    		    		  printHelpMsg(args.length);	
    		    		  return;
    		    	  }
    			  String testDir = args[1];
    			  Vector<String> projNames = new Vector<String>();
        		  for(int i=2; i< args.length; i++)
        		  {
        			  projNames.add(args[i]);
        		  }
    			  
    			  createDirectoryStructure(new File(testDir), projNames);
    			  
    			  String NL_MSG = "Directory Structure created successfully.";
    			  System.out.println(NL_MSG);
    		  }//end if.. create dirs
    		  else
    		  {
    			  // Needs the operation, test folder, script name and at least one report type.
    			  if(args.length < 4)
    		    	  {
    		    		  printHelpMsg(args.length);	
    		    		  return;
    		    	  }
    			  
    			  //create the nightly script
    			  String testDir = args[1];
    			  String scriptName = args[2];
    			  Vector<String> reports = new Vector<String>();
        		  for(int i=3; i< args.length; i++)
        		  {
        			  reports.add(args[i]);
        		  }
        		  
        		try {
					createNightlyScript(new File(testDir), scriptName, reports);
					String NL_MSG = "Nightly Script created successfully.";
					System.out.println(NL_MSG);
				} catch (IOException e) {
					String NL_MSG = "Nightly Script not created.\n";
					System.out.println(NL_MSG);
					e.printStackTrace();
				}
    		  }//end nightly script
    	  }//end if-else checking for args passed in    	  
      }      
}
