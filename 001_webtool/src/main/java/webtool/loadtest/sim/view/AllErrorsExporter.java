/*
 * Exports every detailed output row of a report table to a CSV file, streaming rows as they arrive
 * instead of holding them in memory. It shows progress, writes the header, then passes getDetails
 * an accept-all filter and a Vector subclass whose add writes each output as one CSV line. An
 * InterruptedException is treated as a cancel and returns the ProgressAction early. The stream is
 * closed on every path.
 */
package webtool.loadtest.sim.view;

import com.ellelia.app.App;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.util.FormatUtil;
import com.ellelia.simulator.output.view.DataSetExporter;
import com.ellelia.simulator.output.view.OutputTableViewColumnProps;
import com.ellelia.simulator.output.view.table.TableErrorString;
import com.ellelia.starter.view.ProgressAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class AllErrorsExporter implements DataSetExporter
{
	DetailedReportTableView parentView;
	TestErrorViewFactory viewFactory;
	ProgressAction pa;
	
	AllErrorsExporter(DetailedReportTableView parentView, TestErrorViewFactory viewFactory, ProgressAction pa)
	{
		this.parentView = parentView;
		this.viewFactory = viewFactory;
		this.pa = pa;
	}
	
	public ProgressAction getProgressAction()
	{
		return pa;
	}
	
	public ProgressAction export(File file) throws Exception
	{
		pa.showProgress(App.getAppConsole());
		
		// Accepting every output, instance, profile and output ID makes getDetails deliver all
		// rows.
		RawOutputFilter filter = new RawOutputFilter()
		{
			public boolean accept(SimRunnableOutput output, String instanceID, String profileID)
			{
				return true;
			}

			public boolean accept(SingleOutput output, String instanceID, String profileID)
			{
				return true;
			}

			public boolean acceptInstanceID(String instanceID)
			{
				return true;
			}

			public boolean acceptOutputID(String outputID)
			{
				return true;
			}

			public boolean acceptProfileID(String profileID)
			{
				return true;
			}
		};
		
		// Declared final so the local FileVector class can read it.
		final Vector columnProps = viewFactory.getColumnProps();
		
		PrintStream out = null;
		try
		{
			out = new PrintStream(new FileOutputStream(file));
			viewFactory.writeCSVHeader(out, false);
			// writes each added output straight to the file as a CSV row
			class FileVector extends Vector
			{
				private PrintStream out;
				
				public FileVector(PrintStream out)
				{
					this.out = out;
				}
				
				/**
				 * Overriding add means nothing is stored; each element goes straight to the file
				 * and the vector stays empty.
				 */
				public boolean add(Object o)
				{
					Vector row = new Vector();
					
					// Any object that is not a SimRunnableOutput gives an empty row, which still
					// prints a blank line.
					if (o instanceof SimRunnableOutput)
					{
						SimRunnableOutput sro = (SimRunnableOutput) o;
						Enumeration columns = columnProps.elements();
						while (columns.hasMoreElements())
						{
							OutputTableViewColumnProps p = (OutputTableViewColumnProps)columns.nextElement();
							// Only displayed columns are written, in columnProps order.
							if (p.getDisplayed())
							{
								row.add(p.getTableEntry(sro));
							}
						}
					}
					
					Iterator i = row.iterator();
					while(i.hasNext()) 
					{
						String value = "";
						Object valueObj = i.next();
						// A TableErrorString contributes its entire string rather than its
						// toString form.
						if (valueObj instanceof TableErrorString)
							value = ((TableErrorString)valueObj).getEntireString();
						else
							value = valueObj.toString();
						// Each value has CSV special symbols replaced and is joined by commas with
						// none trailing, so values "a" and "b" print as a,b.
						value = FormatUtil.replaceCSVSpecialSymbols(value);
						out.print(value);
						if (i.hasNext())
						{
							out.print(",");
						}
					}
					out.println();
					return true;
				}
			}
			FileVector fileVector = new FileVector(out);
			// On cancel the file keeps the rows written so far; other exceptions propagate after
			// the stream is closed.
			parentView.getDetails(filter, fileVector, pa);
		}
		catch (InterruptedException e)
		{
			// cancel requested
			return pa;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					// Errors while closing are ignored so they cannot hide the result or the
					// original exception.
					out.close();
				}
				catch (Throwable t)
				{				
				}
			}
		}
		return pa;
	}

}
