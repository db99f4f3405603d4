; Firmware base: the Java classes that the client's firmware drives by name and the helpers its
; modules share (module core, imported by every other module), and the error handler that the
; dialogs call (documentBrowser.handleError).
(module core
  (defstruct browser (includej "com.melrinia.harver.core.DocumentBrowser"))
  (defstruct mainframe (includej "com.melrinia.harver.core.DocumentBrowserFrame"))
  (defstruct content (includej "com.melrinia.harver.core.ContentTypeFactory"))
  (defstruct resources (includej "com.melrinia.util.ResourceManager"))
  (defstruct thesauri (includej "com.melrinia.thesaurus.ThesaurusManager"))
  (defstruct thesaurus (includej "com.melrinia.thesaurus.Thesaurus"))
  (defstruct topic (includej "com.melrinia.thesaurus.Topic"))
  (defstruct adapter (includej "com.melrinia.awtx.event.AWTEventAdapter"))
  (defstruct dialog (includej "com.melrinia.harver.comps.CustomDialog"))
  (defstruct window (includej "java.awt.Window"))
  (defstruct label (includej "javax.swing.JLabel"))
  (defstruct text (includej "javax.swing.text.JTextComponent"))
  (defstruct message (includej "javax.swing.JOptionPane"))
  (defstruct jstring (includej "java.lang.String"))
  (defstruct throwable (includej "java.lang.Throwable"))

  ; an XML description (window, dialog, handlers) shipped beside the firmware
  (defun load-xml (name)
    (content-objectFromStream "xml" (browser-getResource name)))

  ; the firmware's texts in the client's locale
  (defun use-locale (locale)
    (progn
      (browser-setCurrentLocale (browser-getInstance) locale)
      (resources-addBundle (resources-getManager) "firmware"
        (browser-getResource (add "rc/firmware_" locale ".properties")))))

  (defun text-of (key)
    (resources-getString (resources-getManager) key))

  ; an item of a topic of a thesaurus
  (defun thesaurus-item (name topic item)
    (topic-getItem (thesaurus-getTopic (thesauri-getThesaurus (thesauri-getInstance) name) topic) item))

  ; the client's main window, built from the named profile, shown
  (defun open-window (profile)
    (progn
      (setf frame (browser-getMainFrame (browser-getInstance) (load-xml profile)))
      (window-setVisible frame #t)
      frame))

  ; a component of the main window by its id
  (defun window-part (frame id)
    (adapter-get (mainframe-getAdapter frame) id))

  (defun show-message (parent text title)
    (message-showMessageDialog parent text title 0)))

(module documentBrowser
  (defun handleError (ex)
    (show-message nil (throwable-getMessage ex) (text-of "title.error"))))
