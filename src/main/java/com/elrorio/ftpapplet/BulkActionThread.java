/*
 * Deletes, on its own thread, the remote items behind a set of selected table rows, then refreshes
 * the listing and reports the result. run wraps the work in client.beginTask and client.endTask.
 * For each row it reads the FileItem from column 1, sends directories to deleteDir and everything
 * else to deleteFile, and on failure logs the name and tries one reconnect. After the loop it
 * drops the cached listing for the current path, so the refresh fetches fresh data.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

public class BulkActionThread extends Thread {
  
  private AppSettings client;
  private int[] selectedRows;
  /**
   * Holds each FileItem whose delete call returned without an exception, appended in row order.
   */
  private Vector processedItems;
  private FileTableModel tableModel;
  /**
   * Texts built once by decode: index 1 is a label that is skipped, 2 and 4 frame the failed name
   * in the log line, and 3 and 0 are keys for the error dialog.
   */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""), decode("")
  };
    
  public BulkActionThread(AppSettings ftpApplet, FileTableModel fileTableModel, int[] rowsToDelete) {
          this.client = ftpApplet;
          this.selectedRows = rowsToDelete;
          this.tableModel = fileTableModel;
          processedItems = new Vector();
  }

  /**
   * XORs each character with one of five masks picked by index % 5 (index 6 uses 6 % 5 = 1, so
   * mask 111) and returns the interned string; applying it twice restores the input.
   */
  private static String decode(String encoded){
    char[] chars = encoded.toCharArray();
    for(int i = 0; i < chars.length; i++){
      int mask;
      switch(i % 5){
        case 0: mask = 11; break;
        case 1: mask = 111; break;
        case 2: mask = 5; break;
        case 3: mask = 60; break;
        default: mask = 122; break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
  
  public void run(){
    client.beginTask();
    boolean errorOccurred = false;
    
    int numFilesRemoved = 0;
    int numDirsRemoved = 0;
    for(int i = 0; i < selectedRows.length; i++){
      String itemName;
      int selectedRow = selectedRows[i];     
      FileItem selectedFileItem = (FileItem) tableModel.getValueAt(selectedRow,1);
      itemName = selectedFileItem.getLabel();
      int type = selectedFileItem.getType();
      // A row whose label equals strings[1] is skipped and is not counted as an error.
      if(itemName.equals(strings[1]))continue;
      
      // delete the selected item and remember it
      try{
        // Type 1 is handled as a directory; every other type goes to deleteFile.
        if(type == 1){
          client.getClient().deleteDir(itemName, true);
          processedItems.addElement(selectedFileItem);
          numDirsRemoved++;
        }else{
          client.getClient().deleteFile(itemName);
          processedItems.addElement(selectedFileItem);
          numFilesRemoved++;
        }
      }catch(Exception tranException){
        // One failure is enough to show the error dialog instead of operationCompleted, even if
        // later rows succeed.
        errorOccurred = true;
        client.logMessage(strings[2] +
                         itemName + strings[4]);

        boolean reconnected = false;
        try{
          reconnected = client.getClient().isConnected();
          // Only when the client reports itself disconnected does it sleep for getReconnectDelay
          // milliseconds and call reconnect once.
          if(!reconnected){
            Thread.sleep(client.getReconnectDelay());
            reconnected = client.reconnect();
          }
          // stop processing when the connection could not be restored
          if(!reconnected){
            break;
          }
        }catch(Exception reconException){
          // An exception while checking or restoring the connection also ends the loop, so the
          // remaining rows are not attempted.
          break;
        }
      }
    }
    // The cache entry is keyed by the trimmed path text, and it must be removed before
    // refreshListing(true) so the deleted items do not reappear.
    if(client.getListingCache() != null){
      client.getListingCache().remove(client.getPathField().getText().trim());
    }
    client.refreshListing(true);
    if(errorOccurred){
      client.showMessage(client.getString(strings[3]),client.getString(strings[0]));
    }else{
      client.operationCompleted();
    }
    // Both the error path and the success path reach endTask.
    client.endTask();
  }
}
