/*
 * Swing container that shows an interpolator view in the center and a bordered east panel of
 * decorator components. It keeps those decorators pointed at the same interpolator view. The
 * container acts as an observer and passes replacement and change notifications on to each
 * decorator, in the order the decorators were added. The main method builds a sample window: it
 * registers the container with a sample view, attaches three decorators and sends one change
 * notification.
 */
package com.ellelia.simulator.graph.view;

import com.ellelia.simulator.view.ApplyableViewContainer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * <code>DecoratedInterpolatorView</code>
 * Shows an interpolator view with its decorators laid out beside it.
 */

public class DecoratedInterpolatorView extends ApplyableViewContainer implements DecoratableObserver
{
    protected InterpolatorView decoratable;
    protected JComponent decor = new JPanel();
    /**
     * Holds decorators in insertion order; forwarding casts each entry to DecoratableObserver, so
     * every added decorator must implement that interface.
     */
    protected Vector decorators = new Vector();

    public DecoratedInterpolatorView(InterpolatorView decoratable) {
        this.decoratable = decoratable;

        setLayout(new BorderLayout());
        add(decoratable, BorderLayout.CENTER);
        decor.setLayout(new BorderLayout());
        decor.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        add(decor, BorderLayout.EAST);
        // Only the central view joins the container's applyable views; decorators are not
        // registered here.
        addApplyableView(decoratable);
    }

    public void addDecorator(InterpolatorViewDecorator decorator, String layoutConstraint) {
        decorators.add(decorator);
        decor.add(decorator, layoutConstraint);
        // A decorator receives the current view when it is added; later replacements reach it
        // through setDecoratable.
        decorator.setDecoratable(decoratable);
        repaint();
    }

    public void removeAllDecorators() {
        decorators.removeAllElements();
        decor.removeAll();
        // Removing components needs a revalidate so the east panel lays out again.
        decor.revalidate();
        repaint();
    }

    public InterpolatorView getDecoratable() {
        return decoratable;
    }

    // DecoratableObserver
    public void setDecoratable(InterpolatorView decoratable) {
        // Only the reference changes; the component shown in the center stays the one added by the
        // constructor.
        this.decoratable = decoratable;

        Enumeration enumr = decorators.elements();
        while (enumr.hasMoreElements()) {
            DecoratableObserver observer = (DecoratableObserver)enumr.nextElement();
            observer.setDecoratable(decoratable);
        }
    }

    public void decoratableChanged() {
        Enumeration enumr = decorators.elements();
        while (enumr.hasMoreElements()) {
            DecoratableObserver observer = (DecoratableObserver)enumr.nextElement();
            observer.decoratableChanged();
        }

        repaint();
    }

    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the error is ignored and the default
            // stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable e) {
        }

        TimeLinearInterpolatorView decoratable = TimeLinearInterpolatorView.buildSampleView();
        decoratable.allowDrawTimeBar(true);

        DecoratedInterpolatorView view = new DecoratedInterpolatorView(decoratable);
        decoratable.addObserver(view);

        view.setDecoratable(decoratable);
        view.addDecorator(new InterpolatorViewPieChart(view), BorderLayout.NORTH);
        view.addDecorator(new InterpolatorLegendView(view), BorderLayout.CENTER);
        view.addDecorator(new InterpolatorControlsView(view, true), BorderLayout.SOUTH);
        // Sent once after all three decorators are attached, so each receives the notification.
        view.decoratableChanged();

        String NL_FRAME = "DecoratedInterpolatorView test";
        JFrame frame = new JFrame("DecoratedInterpolatorView test");
        frame.getContentPane().add(view);
        frame.setSize(600, 500);
        frame.show();

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
}
