/*
 * Base for wizard states whose branches are one entry per starter, each drawn with a status icon
 * chosen by the subclass. createListState builds an inert entry for each host. createContainer
 * wraps the parent's Swing panel with a legend that labels the green and red dot icons using
 * getStatusName(1) and getStatusName(2).
 */
package webtool.starter.view.wizard;

import com.ellelia.app.App;
import com.ellelia.gui.DeprecatedDefaultBranchingWizardState;
import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.SwingWizardContainer;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.gui.wizard.WrapperContainer;
import com.ellelia.starter.Starter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base class for states that present a list of starters.
 */
public abstract class StarterListState extends DeprecatedDefaultBranchingWizardState
{
  protected static final String NL_RED_DOT = "RedDot"; //$NON-NLS-1$

  protected static final String NL_GREEN_DOT = "GreenDot"; //$NON-NLS-1$

  public StarterListState( String name )
  {
    super( name );
  }
  
  public StarterListState( String name, String description )
  {
    super( name, description );
  }
  
  public StarterListState( String name, String description, String iconName )
  {
    super( name, description, iconName );
  }

  /**
   * Each entry uses the host as both its name and its description. It never executes anything and
   * can never finish, so it serves only as a display row in the list.
   */
  protected WizardModelState createListState( Starter starter )
  {
    String stateName = starter.getHost();
    String icon = getIconName( starter );
    return new TerminalWizardState( stateName, stateName, icon ) {
      
      public void execute()
      {
        // Do nothing.
      }
      
      public boolean canFinish()
      {
        return false;
      }

      public boolean isMinimal()
      {
        return true;
      }
      
      // Because isMinimal always returns true here, setIconName only stores the field and never
      // reaches the superclass setter.
      public void setIconName( String iconName )
      {
        if( isMinimal() ) {
          this.iconName = iconName;
        }
        else {
          super.setIconName( iconName );
        }
      }
    };
  }

  /**
   * Subclasses map status 1 to the green-dot label and status 2 to the red-dot label, matching the
   * legend built in createContainer.
   */
  protected abstract String getStatusName( int status ); 
  
  protected abstract String getIconName( Starter starter );

  public WizardContainer createContainer( WizardContainerFactory factory )
  {
    WizardContainer container = super.createContainer( factory );
    if( container instanceof SwingWizardContainer ) {
      Component comp = ((SwingWizardContainer)container).getComponent();

      JPanel legend = new JPanel( new FlowLayout( FlowLayout.CENTER, 20, 5 ) );
      JLabel status1 = new JLabel( getStatusName( 1 ) );
      JLabel status2 = new JLabel( getStatusName( 2 ) );
      status1.setIcon( App.getApp().getIcon( NL_GREEN_DOT ) );
      status2.setIcon( App.getApp().getIcon( NL_RED_DOT ) );
      legend.add( status1 );
      legend.add( status2 );

      JPanel control = new JPanel( new BorderLayout() );
      control.add( comp, BorderLayout.CENTER );
      control.add( legend, BorderLayout.SOUTH );

      return new WrapperContainer( control );
    }
    else {
      // Only Swing containers can be decorated, so any other container type from the factory
      // causes this exception.
      throw new UnsupportedOperationException();
    }
  }
}
