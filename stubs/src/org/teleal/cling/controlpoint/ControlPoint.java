// Stand-in for the Cling 1.x UPnP library (no registry serves it), for this app's calls only.
package org.teleal.cling.controlpoint;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

/**
 * Runs actions and searches on one daemon thread, in submission order. The thread ends after
 * 30 s without work; the next task starts a new one.
 */
public class ControlPoint {
	private final Registry registry;
	private final RemoteDevice[] network;
	private final Executor executor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread thread = new Thread(r, "cling-control-point");
				thread.setDaemon(true);
				return thread;
			});

	public ControlPoint(Registry registry, RemoteDevice... network) {
		this.registry = registry;
		this.network = network.clone();
	}

	public void execute(ActionCallback callback) {
		executor.execute(callback);
	}

	/**
	 * Every network device answers; the registry announces those it did not know yet.
	 */
	public void search() {
		executor.execute(() -> {
			for (RemoteDevice device : network) {
				registry.addDevice(device);
			}
		});
	}
}
