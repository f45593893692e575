package webtool.monkey.gui;

import com.ellelia.gui.HitsHistogram;
import com.ellelia.util.SerializationInput;

import java.awt.event.MouseListener;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.monkey.DetailedEntry;
import webtool.monkey.DetailedErrorEntry;
import webtool.monkey.DetailedValueProvider;
import webtool.monkey.MonkeyReport;

public class HitsReport {
	private static final String STR_TIME_INITIAL_REQUEST = WebtoolConstants.get("time.of.initial.request");
	private static final String NL_GIF = ".gif";

	/**
	 * The HitsHistogram component.
	 */
	HitsHistogram histogram = null;

	/**
	 * If saved to disk, the output file name used
	 */
	File file = null;

	/**
	 * Construct a HitsReport, which creates the histogram data and puts the data on
	 * a histogram.
	 * @param outDir is the output directory, if the histogram should be stored on disk.
	 * Pass in null, and it does not save the HitsHistogram to disk.
	 * @param type is the ProjectPanel value type to tally.
	 * @param monkeyReport contains the input data and is able to create an
	 * input stream object, which knows how to read detailed entries.
	 * @param profileName is the profile name, or null if any profile is OK.
	 * @param machineName is the machine name, or null if any machine is OK.
  	 * @param mouseListener is the listener to attach to the histogram
	 */
	public HitsReport
    (
		File outDir,
		int type,
		MonkeyReport monkeyReport,
		String profileName,
		String machineName,
		MouseListener	mouseListener
	)
		throws IOException
	{
		// Run length divided by 1000. With a 30-minute run this is 1800, which gives 30 one-minute
		// buckets; an 11-minute run gives 660 one-second buckets.
		int duration = (int)( (monkeyReport.getEnd() - monkeyReport.getStart()) / 1000 );
		int coef = duration < (12*60) ? 1 : 60; //if task is 12 minutes or longer, aggregate in minutes
		// Truncating division: entries in a trailing partial minute fall outside the array and are
		// dropped. A zero duration gives an empty array, so nothing is counted.
		int data[] = new int[ duration / coef ];
		for( int i = 0; i < data.length; i++ )
		{
			data[ i ] = 0;
		}
		// -1 disables the profile check in both branches below.
		int profileId = profileName == null
							? -1
							: monkeyReport.getProfileId( profileName );

		SerializationInput in =  monkeyReport.getDetailedReportInputStream();
		try
		{
			// The loop ends only when reading throws. EOFException is the normal completion path
			// and builds the histogram.
			for( ; ; )
			{
				DetailedEntry de = DetailedEntry.readFrom( in );
				if( machineName != null && !machineName.equals( de.getMachine() ) )
					continue;

				// Type 400 counts error entries only; every other type counts value entries only.
				if( de instanceof DetailedErrorEntry && type == 400 )
				{
					DetailedErrorEntry entry = (DetailedErrorEntry)de;
					if( profileId >= 0 && profileId != entry.getId() )
					{
						continue;
					}

					// else store the data
					int time	= (int)entry.getTime();
					// Entries with times outside the bucket range are ignored rather than clamped.
					int i		= time / coef;
					if( i >=0 && i < data.length )
					{
						data[ i ]++;
					}
				}
				else
				if( de instanceof DetailedValueProvider && type != 400 )
				{
					DetailedValueProvider entry = (DetailedValueProvider)de;
					if( profileId < 0 || profileId == entry.getId() )
					{
						// for type 2 only the failures are tallied
						if( type == 2
							&& entry.isSuccess() )
						{
							continue;
						}
						else
						{
							{
								int time	= (int)entry.getTime();
								int i		= time / coef;
								if( i >=0 && i < data.length )
								{
									data[ i ]++;
								}
							}
						}
					}
				}
			}
		}
		catch( EOFException e )
		{
			// Close failures are ignored so the tallied data is still used.
			try{ in.close(); } catch( IOException ie ){}
			in = null;

			Vector v = new Vector();
			for( int i = 0; i < data.length; i++ )
			{
				// The x value is the bucket's start, i * coef, so minute buckets read 0, 60, 120
				// and so on.
				v.add(new long[]{ i * coef, data[ i ] });
			}
			// Error counts keep the plain type name; other types get a per-second or per-minute
			// title matching coef.
			String yTitle = ProjectPanel.getString( type );
			if( type != 400 )
			{
				yTitle = coef == 1
                            ? WebtoolConstants.get("per.second.compound", ProjectPanel.getString( type ))
                            : WebtoolConstants.get("per.minute.compound", ProjectPanel.getString( type ));
			}
			histogram = new HitsHistogram(
								outDir,
								true,
								mouseListener,
								null,
								v,
								STR_TIME_INITIAL_REQUEST,
								yTitle,
								null);
			if( outDir != null )
			{
				this.file = new File( outDir, "HitsHistogram" + NL_GIF );
			}
		}
		catch( Throwable e )
		{
			try{ in.close(); } catch( IOException ie ){}
			in = null;
			// The try block only throws IOException or unchecked exceptions, so the rethrow fits
			// the declared IOException.
			throw e;
		}
	}

	/**
	 * Returns the Hits Histogram to show in the Results window.
	 * @return the histogram
	 */
	public JComponent getHistogram()
	{
		return histogram;
	}

	/**
	 * If the histogram was saved to disk, then this returns the filename used.
	 * @return the file, or null if not saved.
	 */
	public File getFile()
	{
		return file;
	}
}
