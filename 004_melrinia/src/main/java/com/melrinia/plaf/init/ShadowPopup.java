/*
 * Wraps a standard Swing Popup so the popup contents get a drop shadow. obtain takes a pooled or
 * new instance, and init swaps the contents' parent border for the shared shadow border and makes
 * that parent non-opaque. When the contents sit in a JWindow or Panel, show first captures the
 * screen strips under the shadow edges with a Robot. It stores them as client properties on the
 * parent and repaints the bottom and right strips from the owner's container before showing the
 * delegate. hide reverses the border, opacity and property changes and returns the instance to a
 * pool of at most five.
 */
package com.melrinia.plaf.init;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

@SuppressWarnings("rawtypes")
public final class ShadowPopup extends Popup {
    /**
     * Holds released popups for reuse; read and changed only under the class lock in obtain and
     * hide.
     */
    private static List pool;
    private static final Border shadowBorder = ShadowBorder.create();
    private Component owner;
    private Component target;
    /**
     * Screen coordinates from obtain, used by show as the popup's top-left corner when it captures
     * the strips.
     */
    private int screenX;
    private int screenY;
    private Popup delegate;
    /**
     * Border and opacity of the contents' parent, saved by init so hide can restore them.
     */
    private Border originalBorder;
    private boolean wasOpaque;
    /**
     * First JWindow or Panel above the contents, set by init; when it is null, show skips the
     * screen capture.
     */
    private Container windowContainer;
    /**
     * Shared by every instance, so show must not run on two threads at once.
     */
    private static final Point scratchPoint = new Point();
    private static final Rectangle scratchRect = new Rectangle();

    /**
     * Pool access is locked, but init runs outside the lock on the instance just taken, which no
     * other caller can then reach.
     */
    static Popup obtain(Component owner, Component contents, int x, int y, Popup delegate) {
        ShadowPopup popup;
        synchronized (ShadowPopup.class) {
            if (pool == null) {
                pool = new ArrayList(5);
            }

            if (pool.size() > 0) {
                popup = (ShadowPopup) pool.remove(0);
            } else {
                popup = new ShadowPopup();
            }
        }

        popup.init(owner, contents, x, y, delegate);
        return popup;
    }

    @Override
    public final void hide() {
        // A hidden popup has a null target, so a second hide returns here instead of adding the
        // same object to the pool twice.
        if (this.target == null) {
            return;
        }

        JComponent parent = (JComponent) this.target.getParent();
        this.delegate.hide();
        // Restores the saved state only if the parent still carries the shadow border that init
        // set.
        if (parent != null && parent.getBorder() == shadowBorder) {
            parent.setBorder(this.originalBorder);
            parent.setOpaque(this.wasOpaque);
            this.originalBorder = null;
            if (this.windowContainer != null) {
                parent.putClientProperty("jgoodies.hShadowBg", null);
                parent.putClientProperty("jgoodies.vShadowBgL", null);
                parent.putClientProperty("jgoodies.vShadowBgR", null);
                this.windowContainer = null;
            }
        }

        this.owner = null;
        this.target = null;
        this.delegate = null;
        ShadowPopup popup = this;
        synchronized (ShadowPopup.class) {
            // When five popups are already pooled, this one is dropped and left to garbage
            // collection.
            if (pool.size() < 5) {
                pool.add(popup);
            }

        }
    }

    @Override
    public final void show() {
        if (this.windowContainer != null) {
            ShadowPopup popup = this;

            // Creating the Robot can throw AWTException and screen capture can throw
            // SecurityException; both are caught below, and the popup then shows without captured
            // backgrounds.
            try {
                Dimension size = popup.windowContainer.getPreferredSize();
                int width = size.width;
                int height = size.height;
                // Strips are 10 pixels thick, so a height of 10 or less would make the side strips
                // empty. Example: preferred size 200 by 150 at screen (100, 50) captures bottom
                // (100, 190, 200, 10), left (100, 50, 10, 140) and right (290, 50, 10, 140).
                if (width > 0 && height > 10) {
                    Robot robot = new Robot();
                    scratchRect.setBounds(popup.screenX, popup.screenY + height - 10, width, 10);
                    BufferedImage bottomImage = robot.createScreenCapture(scratchRect);
                    scratchRect.setBounds(popup.screenX, popup.screenY, 10, height - 10);
                    BufferedImage leftImage = robot.createScreenCapture(scratchRect);
                    scratchRect.setBounds(popup.screenX + width - 10, popup.screenY, 10, height - 10);
                    BufferedImage rightImage = robot.createScreenCapture(scratchRect);
                    // The images are stored on the parent under these keys, and hide clears them.
                    JComponent parent = (JComponent) popup.target.getParent();
                    parent.putClientProperty("jgoodies.hShadowBg", bottomImage);
                    parent.putClientProperty("jgoodies.vShadowBgL", leftImage);
                    parent.putClientProperty("jgoodies.vShadowBgR", rightImage);
                    Container container;
                    if ((container = popup.findPaintContainer()) != null) {
                        int containerWidth = container.getWidth();
                        int containerHeight = container.getHeight();
                        scratchPoint.x = popup.screenX;
                        scratchPoint.y = popup.screenY;
                        // Moves the popup corner into the container's coordinates, so the same
                        // strip rectangles can be painted from the container.
                        SwingUtilities.convertPointFromScreen(scratchPoint, container);
                        scratchRect.x = scratchPoint.x;
                        scratchRect.y = scratchPoint.y + height - 10;
                        scratchRect.width = width;
                        scratchRect.height = 10;
                        // Clips the strip to the container; if the popup extends past the
                        // container's edge, the width or height shrinks, possibly to zero or
                        // below, and isEmpty then skips painting.
                        if (scratchRect.x + scratchRect.width > containerWidth) {
                            scratchRect.width = containerWidth - scratchRect.x;
                        }

                        if (scratchRect.y + scratchRect.height > containerHeight) {
                            scratchRect.height = containerHeight - scratchRect.y;
                        }

                        Graphics graphics;
                        boolean doubleBuffered;
                        // Translating by the negative strip origin puts container pixel (x, y) at
                        // image pixel (0, 0), and the clip limits painting to the strip.
                        if (!scratchRect.isEmpty()) {
                            (graphics = bottomImage.createGraphics()).translate(-scratchRect.x, -scratchRect.y);
                            graphics.setClip(scratchRect);
                            if (container instanceof JComponent) {
                                JComponent component;
                                doubleBuffered = (component = (JComponent) container).isDoubleBuffered();
                                // Double buffering is turned off so paintAll draws directly into
                                // the image's graphics, and the previous setting is restored
                                // afterwards.
                                component.setDoubleBuffered(false);
                                component.paintAll(graphics);
                                component.setDoubleBuffered(doubleBuffered);
                            } else {
                                container.paintAll(graphics);
                            }

                            graphics.dispose();
                        }

                        // The right strip goes through the same steps; the left image keeps only
                        // its screen capture.
                        scratchRect.x = scratchPoint.x + width - 10;
                        scratchRect.y = scratchPoint.y;
                        scratchRect.width = 10;
                        scratchRect.height = height - 10;
                        if (scratchRect.x + scratchRect.width > containerWidth) {
                            scratchRect.width = containerWidth - scratchRect.x;
                        }

                        if (scratchRect.y + scratchRect.height > containerHeight) {
                            scratchRect.height = containerHeight - scratchRect.y;
                        }

                        if (!scratchRect.isEmpty()) {
                            (graphics = rightImage.createGraphics()).translate(-scratchRect.x, -scratchRect.y);
                            graphics.setClip(scratchRect);
                            if (container instanceof JComponent) {
                                JComponent component;
                                doubleBuffered = (component = (JComponent) container).isDoubleBuffered();
                                component.setDoubleBuffered(false);
                                component.paintAll(graphics);
                                component.setDoubleBuffered(doubleBuffered);
                            } else {
                                container.paintAll(graphics);
                            }

                            graphics.dispose();
                        }
                    }
                }
            } catch (AWTException ignored) {
                // Fail silently and show a standard Popup.
            } catch (SecurityException ignored) {
            }

        }

        // Reached whether or not the capture succeeded, so the underlying popup always appears.
        this.delegate.show();
    }

    /**
     * A JComboBox owner, or contents whose preferred width or height is zero, returns early with
     * no shadow border installed.
     */
    private void init(Component owner, Component contents, int x, int y, Popup delegate) {
        this.owner = owner;
        this.target = contents;
        this.delegate = delegate;
        this.screenX = x;
        this.screenY = y;
        if (owner instanceof JComboBox) {
            return;
        }

        Dimension size = contents.getPreferredSize();
        if (size.width > 0 && size.height > 0) {
            Container ancestor;
            for (ancestor = contents.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                // The first JWindow or Panel found takes the contents' background and becomes
                // windowContainer, which turns on the capture in show.
                if (ancestor instanceof JWindow || ancestor instanceof Panel) {
                    ancestor.setBackground(contents.getBackground());
                    this.windowContainer = ancestor;
                    break;
                }
            }

            // Requires the contents' parent to be a JComponent, or this cast fails.
            JComponent parent = (JComponent) contents.getParent();
            this.wasOpaque = parent.isOpaque();
            this.originalBorder = parent.getBorder();
            parent.setOpaque(false);
            parent.setBorder(shadowBorder);
            // Resizing to the preferred size lets the shadow border's insets enlarge the window,
            // or the parent when there is no window.
            if (this.windowContainer != null) {
                this.windowContainer.setSize(this.windowContainer.getPreferredSize());
            } else {
                parent.setSize(parent.getPreferredSize());
            }

        }
    }

    /**
     * Starts from the owner, or from the owner's parent when the owner is not a Container, and
     * walks upward. Each JRootPane not held by a JInternalFrame replaces the result with its
     * layered pane, and the walk stops at a Window or JApplet. The result is therefore the
     * outermost such layered pane, or else the starting container.
     */
    private Container findPaintContainer() {
        Container result =
                this.owner == null ? null : (this.owner instanceof Container ? (Container) this.owner : this.owner.getParent());

        for (Container current = result; current != null; current = current.getParent()) {
            if (current instanceof JRootPane) {
                if (!(current.getParent() instanceof JInternalFrame)) {
                    result = ((JRootPane) current).getLayeredPane();
                }
                continue;
            }

            if (current instanceof Window) {
                if (result == null) {
                    result = current;
                }
                break;
            }

            if (current instanceof JApplet) {
                break;
            }
        }

        return result;
    }
}
