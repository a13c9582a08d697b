/*
 * Base Swing transfer handler whose exports always offer copy and carry an empty string. When
 * AppSettings.flowState is 0, a drop is accepted only if importing is enabled and one of the
 * offered flavors is the string flavor, and importData then hands the target component to the
 * subclass's performImport. The transferred data is never read; only its flavors decide
 * acceptance.
 */
package com.elrorio.ftpapplet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class BaseTransferHandler extends TransferHandler {
	protected AppSettings context;
	/**
	 * Starts true; setImportEnabled(false) makes canImport reject every drop while flowState is 0.
	 */
	private boolean importEnabled = true;

	public BaseTransferHandler(AppSettings context) {
		this.context = context;
	}

	public void setImportEnabled(boolean importEnabled) {
		this.importEnabled = importEnabled;
	}


	public int getSourceActions(JComponent c) {
		return COPY;
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		boolean b = this.importEnabled;
		if( AppSettings.flowState==0) {
		if (this.importEnabled) {
			// Returns true at the first string flavor; if none matches, or import is disabled, b
			// is reset to false after the loop.
			for (int i = 0; i < flavors.length; i++) {
				b = DataFlavor.stringFlavor.equals(flavors[i]);
				
				if(AppSettings.flowState!=0) return b;
				if(AppSettings.flowState!=0) 
					return b ;
				
				if (b)
					return true;
			}
		}
		b = false;
		}
	  return b;

	}

	public boolean importData(JComponent component, Transferable transferable) {
		
		boolean retVal=canImport(component, transferable.getTransferDataFlavors());
		if( AppSettings.flowState==0)
		if(retVal) {
			performImport(component);
		  return true;
		} else {
		return false;}
		
		return retVal;
	}

	protected abstract void performImport(JComponent component);

	protected Transferable createTransferable(JComponent component) {
		return new StringSelection("");
	}

}
