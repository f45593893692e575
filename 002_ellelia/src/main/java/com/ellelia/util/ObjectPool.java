package com.ellelia.util;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Released objects are handed out again as they are, with no reset. The concurrent queue lets
 * threads borrow and release at the same time.
 */
public class ObjectPool<E> {

	private Queue<E> queue = new ConcurrentLinkedQueue<E>();
	private CreationFactory<E> creationFactory;

	public ObjectPool(CreationFactory<E> creationFactory) {
		this.creationFactory = creationFactory;
	}

	/**
	 * Call this method to get a fresh object, or to create a new object if the
	 * pool is empty
	 */
	public E borrowObject() {
		E object = queue.poll();
		if (object == null)
			object = creationFactory.createNewObject();
		
		return object;
	}

	/**
	 * Call this method to add an object back into the pool
	 */
	public void releaseObject(E e){
		// Nothing checks for duplicates, so an object released twice can be borrowed by two
		// callers.
		queue.add(e);
	}
	
	/**
	 * Drain the pool
	 */
	public void drain(){
		queue.clear();
	}
}
