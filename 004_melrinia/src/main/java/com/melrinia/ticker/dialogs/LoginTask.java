/*
 * Login work run off the event thread: it sets the profile id and password as DigestTransport
 * credentials, starts the client ticker for the form's selected profile and closes the form.
 * Service errors show an error dialog, transport errors clear the password and go to the
 * listener's error handler, and AWT errors are logged. The handler's view is refreshed whichever
 * way run ends.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.User;
import com.melrinia.ticker.client.ClientTicker;
import com.melrinia.ticker.net.DigestTransport;
import com.melrinia.ticker.net.ServiceTickerException;
import com.melrinia.ticker.net.TransportException;

import java.awt.AWTException;

import javax.swing.JOptionPane;

/** Вход и запуск тикера в отдельном потоке */
final class LoginTask implements Runnable {
    private String login;
    private String password;

    private LoginActionListener loginListener;

    LoginTask(LoginActionListener loginActionListener, String login,
    String password) {
        this.loginListener = loginActionListener;
        this.login = login;
        this.password = password;
    }

    public final void run() {
        try {
            DigestTransport transport = DigestTransport.getInstance();
            // Credentials go onto the shared DigestTransport instance before startTicker is
            // called.
            transport.setCredentials(login, password);
            User user = loginListener.loginForm.getSelectedProfile();
            ClientTicker ticker = (ClientTicker) TickerApplication.getInstance();
            ticker.startTicker(user);
            // Reached only when startTicker returns normally; after any caught error the form
            // stays open.
            loginListener.loginForm.dispose();
        } catch (ServiceTickerException se) {
            String message = se.getMessage();
            String title = loginListener.bundle.getString("errorTitle");
            MessageDialog.showDialog(null, title, message,
                    JOptionPane.ERROR_MESSAGE);
        } catch (TransportException te) {
            // The password field is cleared before the handler reports the transport error.
            loginListener.loginForm.clearPassword();
            loginListener.loginHelper.handleError(te);
        } catch (AWTException e) {
            TickerLog.logWithException("Error start ticker: ", e);
            e.printStackTrace();
        }
        finally {
            // Runs after success and after every caught or uncaught exception.
            loginListener.loginHelper.refreshView();
        }
    }
}
