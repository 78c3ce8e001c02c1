/*
 * Runs the given service's doSync on this thread once start is called.
 */
package com.cyvimex.service;

class SyncThread extends Thread {

	final SyncService service;

	SyncThread(SyncService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		service.doSync();
	}

}
