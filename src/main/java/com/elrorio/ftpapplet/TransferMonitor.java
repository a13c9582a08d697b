package com.elrorio.ftpapplet;

/**
 * Whether a transfer runs: TransferThread waits while it does.
 */
public class TransferMonitor {

	volatile boolean busy;
}
