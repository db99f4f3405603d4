/*
 * Handles the login form's submit. It reads the selected profile id and password and rejects an
 * empty password at once. Otherwise it hands both to a LoginTask on a new thread, so the event
 * thread is not blocked while logging in.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.dialogs.login.LoginErrorHandler;
import com.melrinia.ticker.dialogs.login.LoginErrorReporter;
import com.melrinia.ticker.net.TransportException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/** Вход в тикер по выбранному профилю и паролю */
public class LoginActionListener implements ActionListener
{

    /**
     * The bundle path is the package name with dots turned into slashes plus
     * "/rc/ClientLoginAction", e.g. "com/melrinia/ticker/dialogs/rc/ClientLoginAction"; LoginTask
     * reads its error title from here.
     */
    ResourceBundle bundle = ResourceBundle.getBundle(LoginActionListener.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/ClientLoginAction");
    LoginFrame loginForm;
    LoginErrorHandler loginHelper;

    public LoginActionListener(LoginFrame loginForm)
    {
        this.loginForm = loginForm;
        loginHelper = new LoginErrorHandler(loginForm);
    }

    public void actionPerformed(ActionEvent event)
    {
        String profileId = loginForm.getSelectedProfileId();
        String password = loginForm.getPassword();
        // An empty password shows a TransportException with code 8 through a fresh reporter and
        // returns, so no login thread starts and the form stays open.
        if (password.length() == 0)
        {
            LoginErrorReporter errorHelper = new LoginErrorReporter(loginForm);
            errorHelper.showError(new TransportException
                    (8,
                    "Вы ввели неправильный пароль на ключ. " +
                    "<p>Проверьте, не нажата ли клавиша Caps Lock на <p>клавиатуре, " +
                    "проверьте язык ввода пароля и <p>попытайтесь ввести пароль снова"));
            return;
        }
        // Runs before the login thread starts; LoginTask calls refreshView on the same handler in
        // its finally block once the attempt ends.
        loginHelper.close();
        LoginTask task = new LoginTask(this, profileId, password);
        Thread loginThread = new Thread(task);
        loginThread.start();
    }
}
