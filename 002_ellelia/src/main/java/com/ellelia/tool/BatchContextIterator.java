package com.ellelia.tool;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * Iterates depth-first over a BatchContext and, for every OutputProviderBatchContext
 * met on the way, over the contexts that it provides.
 */
public class BatchContextIterator implements Iterator<BatchContext> {
	
	BatchContext context;
	Stack<Iterator<BatchContext>> stack = null;
	
	/**
	 * 
	 * Constructor.
	 *
	 *@param context The BatchContext to iterate.
	 */
	public BatchContextIterator(BatchContext context) {
		this.context = context;
	}

	/**
	 * Check if there is a BatchContext in the iteration
	 * @return true if there is a BatchContext
	 */
	@Override
	public boolean hasNext() {
		if (context != null)
			return true;
		return false;
	}

	/**
	 * Retrieve the next BatchContext from the iteration.
	 */
	@Override
	public BatchContext next() {
		// Pre-order traversal: a provider's contexts are visited before the remaining siblings of
		// its ancestors. If A provides B and C, and B provides D, the order is A, B, D, C.
		BatchContext ret = context;
		if (ret == null)
			throw new NoSuchElementException();
		context = null;
		if (ret instanceof OutputProviderBatchContext) {
			Iterator<BatchContext> it = ((OutputProviderBatchContext)ret).iterator();
			if (it.hasNext()) {
				context = it.next();
				if (it.hasNext()) {
					if (stack == null)
						stack = new Stack<Iterator<BatchContext>>();
					// Only iterators with elements left are pushed, and each is popped once
					// exhausted, so peek().next() always has an element.
					stack.push(it);
				}
			}
		}
		if (context==null && stack != null && !stack.empty()) {
			Iterator<BatchContext> it = stack.peek();
			context = it.next();
			if (!it.hasNext())
				stack.pop();
		}
		return ret;
	}

	/**
	 * Remove is not supported.
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
