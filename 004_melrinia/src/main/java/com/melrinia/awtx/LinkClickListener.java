/*
 * When the label is clicked, opens the address captured at construction in the desktop's default
 * browser.
 */
package com.melrinia.awtx;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

/**
 * обрабатывает щелчок мыши на ссылке
 */
final class LinkClickListener extends MouseAdapter
{
    private String url;

    LinkClickListener(MessageDialog dialog, String urlForDisplay)
    {
        this.url = urlForDisplay;
    }

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent)
    {
        // A malformed address or a desktop without browsing support is swallowed, so the click
        // then does nothing.
        try
        {
            URI uri = new URI(url);
            Desktop.getDesktop().browse(uri);
        }
        catch (Exception ignored)
        {
        }
    }
}
