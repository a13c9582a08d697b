/*
 * Change listener that refuses every change to a holder of items: both onAdded and onRemoved throw
 * a ListenerException with the same message, so any add or remove reported to it fails.
 */
package com.elrorio.filetransfer;

import com.elrorio.bytes.util.Holder;
import com.elrorio.inet.transfer.ChangeListener;
import com.elrorio.inet.transfer.ListenerException;
import com.elrorio.inet.transfer.model.Item;

class RejectingListener implements ChangeListener<Holder<Item>> {

    final FileTransferClient transfer;
    /**
     * Decoded once at class initialization by XOR with five masks chosen by character index, so
     * the character at index 3 is XORed with 8.
     */
    private static final String errorMessage = decode("");

    /**
     * The constructor is private, so instances can only be created from inside this class.
     */
    private RejectingListener(FileTransferClient transfer) {
        this.transfer = transfer;
    }

    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 117;
                break;
            case 1:
                mask = 41;
                break;
            case 2:
                mask = 1;
                break;
            case 3:
                mask = 8;
                break;
            default:
                mask = 48;
            }
            data[i] = (char) (data[i] ^ mask);
        }
        return new String(data).intern();
    }

    @Override
    public void onAdded(Holder<Item> id) throws ListenerException {
        throw new ListenerException(errorMessage);
    }

    @Override
    public void onRemoved(Holder<Item> id) throws ListenerException {
        throw new ListenerException(errorMessage);
    }

}
