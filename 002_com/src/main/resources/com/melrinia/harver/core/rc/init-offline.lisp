; The client without a connection to the bank: its window, titled and marked as offline.
(module offline
  (defun main ()
    (progn
      (use-locale (browser-getCurrentLocale (browser-getInstance)))
      (open-window "rc/offline.xml"))))
