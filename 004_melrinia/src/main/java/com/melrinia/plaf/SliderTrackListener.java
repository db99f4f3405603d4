/*
 * Handles mouse input on a slider's track and thumb, reading and writing the thumb rectangle,
 * track rectangle and dragging flag of its MelriniaSliderUI. A press on the thumb stores the
 * pointer's offset within it and starts a drag. A press elsewhere moves the thumb under the
 * pointer and sets the value at once. Drags move the thumb by the stored offset and mark the value
 * as adjusting, and a release ends both. Every handler returns early while the slider is disabled.
 */
package com.melrinia.plaf;

import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

final class SliderTrackListener extends BasicSliderUI.TrackListener
{

    private MelriniaSliderUI sliderUi;
	
    SliderTrackListener(MelriniaSliderUI ui){
        // TrackListener is an inner class of BasicSliderUI, so ui.super() binds this listener to
        // the given UI instance.
        ui.super();
    	sliderUi = ui;
    }

    public final void mouseReleased(MouseEvent mouseevent){
		
	if(!(sliderUi.slider.isEnabled()))
	    return;
	
	super.offset = 0;
	
	sliderUi.dragging = false;
	
	// Ends the adjusting phase started in mouseDragged, so listeners can treat the current value
	// as final.
	sliderUi.slider.setValueIsAdjusting(false);
		
	sliderUi.slider.repaint();
    }
	
    public final void mousePressed(MouseEvent mouseevent){
		
	if(!(sliderUi.slider.isEnabled()))
	    return;
	
	currentMouseX = mouseevent.getX();
	
	currentMouseY = mouseevent.getY();

        if(sliderUi.slider.isRequestFocusEnabled()) sliderUi.slider.requestFocus();

        if(sliderUi.thumbRect.contains(currentMouseX, currentMouseY)) {

            switch(sliderUi.slider.getOrientation()){

                case SwingConstants.VERTICAL:

                // Distance from the thumb's top edge to the pointer, kept so the thumb does not
                // jump to center on the pointer when the drag starts.
                super.offset = currentMouseY - sliderUi.thumbRect.y;

                break;

                case SwingConstants.HORIZONTAL:

                super.offset = currentMouseX - sliderUi.thumbRect.x;

                break;

             }

             sliderUi.dragging = true;

             return;
        }


        // A press off the thumb centers the thumb on the click along the slider's axis, clamped to
        // the track end and the max-minus-extent position.
        int specValue;

        if(sliderUi.slider.getOrientation() == SwingConstants.VERTICAL) {

            int hh = sliderUi.thumbRect.height / 2;

            int minY = sliderUi.trackRect.y;

            int maxY = sliderUi.trackRect.y + (sliderUi.trackRect.height - 1);

            int nextMax = sliderUi.yPositionForValue(sliderUi.slider.getMaximum() - sliderUi.slider.getExtent());

            // Which end is bounded by the max-minus-extent position depends on inversion.
            if(sliderUi.drawInverted()) maxY = nextMax; else minY = nextMax;

            // y is the thumb's top edge, the pointer minus half the thumb height, clamped so the
            // thumb center stays between minY and maxY.
            int y = Math.max(currentMouseY - hh, minY - hh);

            y = Math.min(y, maxY - hh);

            sliderUi.setThumbLocation(sliderUi.thumbRect.x, y);

            // The value is taken from the pointer position itself, not from the clamped thumb
            // position.
            specValue = sliderUi.valueForYPosition(currentMouseY);

        } else {

            int hw = sliderUi.thumbRect.width / 2;

            int n = currentMouseX - hw;

            int minX = sliderUi.trackRect.x;

            // Here the right limit is the max-minus-extent position whether or not the slider is
            // inverted.
            int maxX = sliderUi.xPositionForValue(sliderUi.slider.getMaximum() - sliderUi.slider.getExtent());

            int x = Math.max(n, minX - hw);

            x = Math.min(x,  maxX - hw);

            sliderUi.setThumbLocation(x ,  sliderUi.thumbRect.y);

            specValue = sliderUi.valueForXPosition(currentMouseX);
        }

        // clicks just around 400 (376..419) snap to exactly 400

        if((specValue > 375) && (specValue < 420))
            specValue = 400;

	sliderUi.slider.setValue(specValue);
            
    }
	
	
    public final void mouseDragged(MouseEvent mouseevent){
		
	if(!(sliderUi.slider.isEnabled()))
	    return;
	
	currentMouseX = mouseevent.getX();
	currentMouseY = mouseevent.getY();
	
	if(!(sliderUi.dragging))
	    return;
	
	sliderUi.slider.setValueIsAdjusting(true);	
		
		
	switch(sliderUi.slider.getOrientation()){				
	    case SwingConstants.HORIZONTAL:					        
                int hw = sliderUi.thumbRect.width / 2;
                // n is the new thumb left edge, the pointer minus the stored offset. With thumb
                // width 10, a press 3 pixels into the thumb and a drag to x=50, n is 47; it is
                // clamped between minX-5 and maxX-5, and the value is read at the thumb center,
                // 52.
                int n = mouseevent.getX() - super.offset;
		int minX = sliderUi.trackRect.x;
		int maxX = sliderUi.trackRect.x + (sliderUi.trackRect.width - 1);
		int nextMax = sliderUi.xPositionForValue(sliderUi.slider.getMaximum() - sliderUi.slider.getExtent());				
                // When inverted, the max-minus-extent position bounds the left end instead of the
                // right.
                if(sliderUi.drawInverted()) minX = nextMax; else maxX = nextMax;
		int x = Math.max(n, minX - hw);
		x = Math.min(x, maxX - hw);
		sliderUi.setThumbLocation(x, sliderUi.thumbRect.y);	
                sliderUi.slider.setValue( sliderUi.valueForXPosition(x + hw));
            break;
	    case SwingConstants.VERTICAL:
		// hw holds half the thumb height in this branch.
		hw = sliderUi.thumbRect.height / 2;
		n = mouseevent.getY() - super.offset;
		int minY = sliderUi.trackRect.y;
		int maxY = sliderUi.trackRect.y + (sliderUi.trackRect.height - 1);
		nextMax = sliderUi.yPositionForValue(sliderUi.slider.getMaximum() - sliderUi.slider.getExtent());
                // Unless the slider is inverted, the extent limit bounds the top end, the reverse
                // of the horizontal case.
                if(sliderUi.drawInverted()) maxY = nextMax; else minY = nextMax;
		int y = Math.max(n, minY - hw);
		y = Math.min(y, maxY - hw);
		sliderUi.setThumbLocation(sliderUi.thumbRect.x, y);	
		sliderUi.slider.setValue(sliderUi.valueForYPosition(y + hw));
            break;
	}
    }    
}
