; Runs with com.melrinia.lisp.Interpreter: functions, branches, arithmetic and a Java class.
(defun fact (n)
  (if (lte n 1) 1 (mul n (fact (sub n 1)))))
(defun sign (n)
  (cond ((lt n 0) "negative") ((eq n 0) "zero") (#t "positive")))
(println "5! = " (fact 5))
(println "(7 + 2) * 3 - 1 = " (sub (mul (add 7 2) 3) 1) ", 9 / 3 = " (div 9 3))
(println "-4 is " (sign -4) ", 0 is " (sign 0))
; a Java class as a Lisp struct: make-sb calls its constructor, sb-<method> its methods
(defstruct sb (includej "java.lang.StringBuilder"))
(setvar b (make-sb "Lisp"))
(sb-append b " calls Java")
(println (sb-toString b) ", length " (sb-length b))
