/*
 * Orders two File objects by File.compareTo or two Strings by String.compareTo; when
 * AppSettings.flowState is 0, any other pairing, including mixed types or null, compares as equal
 * (0).
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
   final FileBrowser browser;

   FileNameComparator(FileBrowser browser) {
      this.browser = browser;
   }

   public int compare(Object obj1, Object obj2) {
	   int hf=AppSettings.flowState;
	   
      boolean b=obj1 instanceof File;

      if( hf==0){
      if(b) {
         b=obj2 instanceof File;
         
         if(hf==0){
           if(b) {
              // File.compareTo compares abstract pathnames, so the order follows the whole path,
              // with case sensitivity depending on the platform.
              return ((File)obj1).compareTo((File)obj2);
           }
         
           b=obj1 instanceof String;}
      } 
      else
      b=obj1 instanceof String;  
      }
      
      if( hf==0){
      if(b) {
         b=obj2 instanceof String;
         if(hf==0){
           if(b) {
              return ((String)obj1).compareTo((String)obj2);
           }}
        else return b ? 1 : 0;}
      }

      return 0;
   }
}
