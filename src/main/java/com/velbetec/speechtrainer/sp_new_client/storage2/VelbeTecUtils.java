/*
 * Holds Android helpers: resolving drawable names to resource ids with the stored context, reading
 * the exported log file into one string, and checking email syntax against a case-insensitive
 * pattern.
 */
package com.velbetec.speechtrainer.sp_new_client.storage2;

import android.content.Context;
import android.text.TextUtils;

import app.logging.Logger;

import com.velbetec.speechtrainer.LogExporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VelbeTecUtils
{
   private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w_\\-]([\\w_\\-\\.\\+])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
   /**
    * Only getResourceId uses this context; readLogcat uses the context it is given.
    */
   private Context context;

   /**
    * Android resource types, by their type name
    */
   public enum ResourceType
   {
      ID("id"),
      STRING("string"),
      DIMEN("dimen"),
      DRAWABLE("drawable");

      private String value;

      ResourceType(String value)
      {
         this.value = value;
      }

      public String getValue()
      {
         return value;
      }
   }

   public VelbeTecUtils(Context context)
   {
      this.context = context;
   }

   public int getResourceId(String resourceName)
   {
      int id = -1;

      if (!TextUtils.isEmpty(resourceName))
      {
         // Only drawables in the app's own package are searched. getIdentifier returns 0 for an
         // unknown name, so -1 means only an empty or null name.
         id = this.context.getResources().getIdentifier(resourceName, ResourceType.DRAWABLE.getValue(), this.context.getPackageName());
      }

      return id;
   }

   /**
    * Read from the log file and return the content as one big string.
    * If the file can't be read, it returns empty string.
    */
   public String readLogcat(Context context)
   {
      BufferedReader reader = null;

      // LogExporter supplies the log file, and its path is rebuilt into a new File before reading.
      File logFile = LogExporter.createLogFile(context);

      StringBuilder rtn = new StringBuilder();

      File f = new File(logFile.getPath());

      try
      {
         // The header comes first, so an existing but empty log still yields the header text.
         rtn.append("\n\n\n===== LOGCAT FILE =====\n\n\n");

         reader = new BufferedReader(new FileReader(f));
         String line = reader.readLine();

         while ((line) != null)
         {
            rtn.append(line).append("\n");
            line = reader.readLine();
         }

      }
      catch (Exception e)
      {
         Logger.error("SP_ST_VelbeTecUtils", "Error while reading the logcat file.");
         // Any failure also discards the header and any lines read so far, so callers get an empty
         // string rather than a partial log.
         rtn.setLength(0);
         e.printStackTrace();
      }
      finally
      {
         // The reader stays null when opening the file failed, and then there is nothing to close.
         if (reader != null)
         {
            try
            {
               reader.close();
            }
            catch (Exception e)
            {
               Logger.error("SP_ST_VelbeTecUtils", "Error while closing reader to log file");
               e.printStackTrace();
            }
         }
      }

      return rtn.toString();
   }

   public boolean isValidEmail(String email)
   {
      boolean valid = true;

      CharSequence inputStr = email;
      Matcher matcher = EMAIL_PATTERN.matcher(inputStr);

      if (!matcher.matches())
      {
         valid = false;
      }

      return valid;
   }
}
