; The client's start: the bank's transport (IBTPTransport, set up from rc/transport.xml and the
; "init" thesauri that ClientApplet fills from client.xml), the main window and the sign-in with
; the client's key. The bank answers the sign-in with the client's record or with its refusal;
; where the bank asks for a one-time password, the transport asks the user for it and adds it to
; the request's parameters, and the bank may refuse it.
(module init
  (defstruct engine (includej "com.melrinia.service.TransportEngine"))
  (defstruct request (includej "com.melrinia.service.Request"))
  (defstruct consumer (includej "com.melrinia.service.Consumer"))
  (defstruct helper (includej "com.melrinia.security.CryptoHelper"))
  (defstruct keys (includej "com.melrinia.security.CryptoEngine"))
  (defstruct props (includej "java.util.Properties"))
  (defstruct cache (includej "com.melrinia.harver.core.Cache"))

  ; the bank's transport, set up once
  (defun start-transport ()
    (if (eq (engine-getTransport (engine-getInstance) "com.melrinia.harver.core.IBTPTransport") nil)
      (engine-init (engine-getInstance) (load-xml "rc/transport.xml"))))

  (defun on-info (info) (setvar login-result info))
  (defun on-error (ex) (setvar login-result (throwable-getMessage ex)))

  ; signs in with the key of the key file: the client's record (properties) from the bank, or the
  ; text of the refusal; answers kept from an earlier sign-in are dropped
  (defun login (keystore alias password)
    (progn
      (setvar login-result nil)
      (start-transport)
      (cache-clear (cache-getInstance))
      (catch
        (progn
          (setf ce (helper-getEngine))
          (keys-loadKeystore ce keystore nil)
          (keys-selectPrivateKey ce alias (jstring-toCharArray password))
          (setf c (consume '(on-info) '(on-error)))
          (consumer-push c
            (engine-doSyncRequest (engine-getInstance) (make-request c "GET_CLIENT_INFO" (make-props) nil))))
        "login"
        (setvar login-result (throwable-getMessage EXCEPTION)))
      login-result))

  ; the sign-in dialog: filled with the key file and alias of the last sign-in, it signs in on OK
  (defun login-fill (form value)
    (progn
      (text-setText (adapter-get form "keystore") (browser-getClientProperty (browser-getInstance) "keystore"))
      (text-setText (adapter-get form "alias") (browser-getClientProperty (browser-getInstance) "alias"))))

  (defun login-read (action form)
    (progn
      (setf keystore (text-getText (adapter-get form "keystore")))
      (setf alias (text-getText (adapter-get form "alias")))
      (browser-setClientProperty (browser-getInstance) "keystore" keystore)
      (browser-setClientProperty (browser-getInstance) "alias" alias)
      (browser-saveClientProperties (browser-getInstance))
      (login keystore alias (text-getText (adapter-get form "password")))))

  ; asks for the key until the bank lets the client in; a refusal is shown, a cancel ends the work
  (defun ask-login (frame)
    (progn
      (setf result (dialog-show frame (text-of "title.login") (load-xml "rc/login.xml")
                                "init.login-fill" nil "init.login-read"))
      (cond
        ((eq result nil) (browser-dispose (browser-getInstance) #f))
        ((eq (typeof result) "string")
          (progn
            (show-message frame result (text-of "title.error"))
            (ask-login frame)))
        (#t (label-setText (window-part frame "client")
                           (add (text-of "label.client") " " (props-getProperty result "name")))))))

  (defun main ()
    (progn
      (use-locale (thesaurus-item "init" "locale" "list"))
      (ask-login (open-window "rc/main.xml")))))
