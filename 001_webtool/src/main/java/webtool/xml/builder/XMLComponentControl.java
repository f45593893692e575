package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.border.TitledBorder;

import webtool.data.DualControl;

/**
 * XMLComponentControl is a dual control for an xml component of the xml
 * builder, optionally shown with a titled border.
 */
public class XMLComponentControl extends DualControl
{
    public XMLComponentControl(Component comp,
                               ToolControlDataSourceUser tcdsu,
                               String dataCol,
                               String popupTitle)
    {
        setOpaque(false);
        setAnchor(GridBagConstraints.WEST);
        if (popupTitle != null) {
            setBorder(new TitledBorder(popupTitle));
        }
        // Without a data source user no column names are offered. In both branches the last flag
        // is true exactly when a data column is given.
        if (tcdsu == null) {
            construct(comp, dataCol, null, false, dataCol != null);
        } else {
            construct(comp, dataCol, false, dataCol != null, tcdsu.getColumnNames());
        }
    }

}
