; Run with com.melrinia.lisp.Interpreter: the last form lacks its closing parenthesis, so the
; interpreter reports the syntax error and runs nothing.
(defun twice (n) (mul n 2))
(println "twice 21 = " (twice 21)
