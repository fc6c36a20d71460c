/*
 * Shares saved game state between installed games through a file in private storage whose name is
 * set once with initialize. writeGameStateJsonData writes JSON into this app's copy of the file,
 * and getGameStateJsonData reads the file of the same name from another package's storage;
 * isPackageInstalled can check for that package first. All three cast the Object argument to an
 * Android Context and catch every exception, printing its stack trace and returning false or null
 * instead.
 */
package com.draviria.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AccessOtherGame {
	
	/**
	 * Used as the file name by both read and write, so initialize must be called before either of
	 * them.
	 */
	private static String stateFile;
	
	public static void initialize(String _stateFile){
		stateFile = _stateFile;
	}
	
	public static boolean isPackageInstalled(Object ctx, String pkgName){
		boolean result = false;
		final Context myContext = (Context) ctx;
		try{
            PackageManager pm = myContext.getPackageManager();
            ApplicationInfo is_installed;
            // getApplicationInfo throws PackageManager.NameNotFoundException for a package that is
            // not installed, so that case ends in the catch block and returns false.
            if ((is_installed = pm.getApplicationInfo(pkgName, 0)) != null)
                result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
	}
	
	public static String getGameStateJsonData(Object ctx, String packageName) {
		String ret = null;
		final Context myContext = (Context) ctx;
		try {
		    // createPackageContext with no flags gives a context for the other package, so
		    // openFileInput below opens the file in that package's storage rather than in this
		    // app's.
		    Context context = myContext.createPackageContext(packageName, 
		    		0);
		    FileInputStream fIn = context.openFileInput(stateFile);
		    InputStreamReader in=new InputStreamReader(fIn);
		    BufferedReader input = new BufferedReader(in);
	        
	        try 
	        {
	        	StringBuffer output = new StringBuffer("");
	        	
	            String line;
	            // readLine strips line endings, so a file holding multi-line JSON comes back as a
	            // single string with the lines joined and no separators.
	            while ((line = input.readLine()) != null) {
	                output.append(line);
	            }
	            ret = output.toString();
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	        finally
	        {
	        	try {
				if (input != null) { 
						input.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
	        }
        } catch (Exception ex)
        {
        	ex.printStackTrace();
        }
		return ret;
	}
	
	public static boolean writeGameStateJsonData(Object ctx, String jsonData) {
		BufferedWriter output = null;
		boolean ret = false;
		final Context myCtx = (Context) ctx;
		try {
	        String extraFile = stateFile;
	        
	        try
	        {
	            // World readable so that other games can read the state file
	            FileOutputStream fOut = myCtx.openFileOutput(extraFile, 
	                                                              Context.MODE_WORLD_READABLE);
	            
	            OutputStreamWriter oWriter = new OutputStreamWriter(fOut);
	            output = new BufferedWriter(oWriter);
	            
	            output.write(jsonData);
	            ret = true;
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
	        finally
	        {
	        	try {
				if (output != null) {
					output.flush();
					output.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
	        }
        } catch (Exception e) {
        	e.printStackTrace();
		}
        return ret;
	}
}
