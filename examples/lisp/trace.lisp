; Run with com.melrinia.lisp.Interpreter: h calls f and f calls the undefined g, so the run stops
; with the error and its Lisp trace. trace.dbg maps the three forms to lines 10, 20 and 30.
(defun f (x) (g x))
(defun h (x) (f x))
(h 1)
