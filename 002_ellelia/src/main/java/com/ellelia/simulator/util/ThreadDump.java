/*
 * Collects a thread's stack frames as text by reaching the java.lang.management API purely through
 * reflection. getStack goes from ManagementFactory to the thread bean, asks that bean for the
 * thread's info by id, and turns each stack element into a string. dumpStack writes the thread
 * name, then each of those lines indented by four spaces. main dumps the calling thread to
 * standard output.
 */
package com.ellelia.simulator.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * Dumps the stack of a thread using java.lang.management, accessed by reflection.
 */
public class ThreadDump {
    
    public Vector getStack(Thread t) throws ThreadDumpException {
        Vector stackDump = new Vector();
        try {
            String NL_MANAGEMENT_FACTORY_CLASS = "java.lang.management.ManagementFactory";
            Class clazz = Class.forName(NL_MANAGEMENT_FACTORY_CLASS);
            String NL_GET_THREAD_BEAN_METHOD = "getThreadMXBean";
            Class[] args = new Class[0];
            // getThreadMXBean is static, so invoke receives a null target.
            Object threadBean = clazz.getMethod(NL_GET_THREAD_BEAN_METHOD, args).invoke(null);
            String NL_THREAD_BEAN_CLASS = "java.lang.management.ThreadMXBean";
            // getThreadInfo is looked up on the public interface rather than on the bean's runtime
            // class, which need not be public.
            Class tmBeanI = Class.forName(NL_THREAD_BEAN_CLASS);
            String NL_GET_ID_METHOD = "getId";
            Object threadId = t.getClass().getMethod(NL_GET_ID_METHOD, args).invoke(t);
            String NL_GET_THREAD_INFO_METHOD = "getThreadInfo";
            args = new Class[]{long.class, int.class};
            Object threadInfo = tmBeanI.getMethod(NL_GET_THREAD_INFO_METHOD, args).
                invoke(threadBean, new Object[]{threadId, new Integer(Integer.MAX_VALUE)});
            String NL_GET_STACK_TRACE_METHOD = "getStackTrace";
            args = new Class[0];
            Object[] trace = (Object[])threadInfo.getClass().getMethod(NL_GET_STACK_TRACE_METHOD, args).
                invoke(threadInfo);
            String NL_TO_STRING_METHOD = "toString";
            for (int i = 0; i < trace.length; i++) {
                String traceElement = (String)trace[i].getClass().
                    getMethod(NL_TO_STRING_METHOD, args).invoke(trace[i]);
                stackDump.add(traceElement);
            }
        } catch (Throwable tr) {
            // Any failure is wrapped with its original cause in a ThreadDumpException. This covers
            // a missing management API and also a null ThreadInfo returned for a thread that has
            // ended.
            throw new ThreadDumpException(tr.getMessage(), tr);
        }
        return stackDump;
    }
    
    public void dumpStack(Thread t, OutputStream out) throws ThreadDumpException {
        try {
            // getBytes uses the platform default charset.
            out.write((t.getName() + "\n").getBytes());
            Iterator i = getStack(t).iterator();
            while (i.hasNext()) {
                out.write(("    " + i.next().toString() + "\n").getBytes());
            }
        } catch (IOException e) {
            throw new ThreadDumpException(e.getMessage(), e);
        }
    }
    
    public static void main(String[] args) throws ThreadDumpException {
        ThreadDump td = new ThreadDump();
        td.dumpStack(Thread.currentThread(), System.out);
    }
}
