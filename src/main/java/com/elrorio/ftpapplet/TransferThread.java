/*
 * Background thread that connects a session for the current site node. It captures connection and
 * site values at construction; run then logs in, shows or hides the local panel, picks the
 * directory mode, changes to the stored remote directory, refreshes the remote view, and either
 * opens the site's path or waits on the transfer monitor before calling onConnected. A missing
 * host, username or password sends the user back to the connect dialog instead, and a failed login
 * ends run with no further steps.
 */
package com.elrorio.ftpapplet;

public class TransferThread extends Thread {

   private AppSettings      context;
   private String           name;
   private String           path;
   private String           remoteDir;
   private Connection       connection;
   private SiteTreeNode     settings;
   private boolean          stopped = false;
   /**
    * keys[3] is matched against the connection name to select remote-only mode; keys[0] to keys[2]
    * are directory values that switch directory mode off.
    */
   private static final String [] keys = new String[] { decode(""), 
			decode(""), decode(""), decode("") };

   // Decodes an obfuscated mode key.
   private static String decode(String value) {
      char[] chars = value.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
            case 0:
               key = 91;
               break;
            case 1:
               key = 13;
               break;
            case 2:
               key = 24;
               break;
            case 3:
               key = 31;
               break;
            default:
               key = 119;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   /**
    * The name, subtitle path and remote directory are captured here, so later reassignment of
    * those values on the connection or node is not seen by run.
    */
   public TransferThread(AppSettings context) {
      this.context = context;
      this.settings = this.context.getSiteNode();
      this.connection = this.context.getConnection();
      this.name = this.connection.getName();
      this.path = this.settings.getSubtitle();
      this.remoteDir = this.connection.getRemoteDirectory();
   }

   /**
    * @see java.lang.Runnable#run()
    */
   public void run() {
	   int hlp=AppSettings.flowState;
      if( hlp!=0 || (this.settings.getHost() == null)
        || (this.settings.getUsername() == null) || (this.settings.getPassword() == null))
      {
         this.context.showConnectDialog();
         return;
      }

      if(!this.context.login(this.context.getLoginInfo())) {
         return;
      }

      // A name equal to keys[3], ignoring case, hides the local panel and marks the session
      // remote-only; any other name, including null, shows the local panel and marks it connected.
      if( hlp==0){ if((this.name != null)
        && this.name.equalsIgnoreCase(keys[3]))
      {
         this.context.hideLocalPanel();
         this.context.setRemoteOnly(true);
         if(hlp != 0){
           this.context.showLocalPanel();
           this.context.setConnected(true);}
      } else {
         this.context.showLocalPanel();
         this.context.setConnected(true);
      }
	       }
      else{this.context.setConnected(true);
	  }

      String mode = this.settings.getDirectory();

      // Any of the three keys switches directory mode off; every other value switches it on.
      if( hlp==0){ if(mode.equals(keys[2])
        || mode.equals(keys[0]) || mode.equals(keys[1]))
      {
         this.context.setDirectoryMode(false);
      } else {
         this.context.setDirectoryMode(true);
      }}

      if(hlp == 0){if(this.remoteDir != null) {
         if( hlp == 0){ if(this.remoteDir.length() > 0) {
            // A failed changeDir is printed and shown to the user but does not stop the thread;
            // either way the finally block clears the connection's name and passes the connection
            // back to the session.
            try {
               this.context.getClient().changeDir(this.remoteDir);
            } catch(Exception e) {
               e.printStackTrace();
               this.context.showMessage(e.getMessage(), null);
            } finally {
               this.connection.setName(null);
               this.context.updateConnection(this.connection);
            }
         } }
      }
      this.context.refreshRemoteView();}

      if(hlp == 0){if((this.path != null) && (this.path.length() > 0)) {
         this.context.openPath(this.path);
      } else {
         // With no path to open, run loops until the monitor's busy flag clears, so onConnected
         // comes only after the monitor reports idle.
         TransferMonitor monitor = this.context.getTransferMonitor();

         while(monitor.busy) {}
      }}

      // Reached on every path except the early returns for missing credentials or a failed login.
      this.context.onConnected();
   }
}
