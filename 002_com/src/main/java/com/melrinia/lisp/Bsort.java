package com.melrinia.lisp;

import java.util.Vector;

public class Bsort extends Function
{
	protected Object evaluate(Interpreter lisp, Vector params, EvalContext context)throws RunTimeException
	{
		BuiltIn bi = BuiltIn.NIL_VALUE;
		try {
			// The list is cloned so the input is left unchanged, and the sorted clone is returned.
			// Both vectors start with equal contents, which the alternating recursion requires.
			LispObject lo = (LispObject)lisp.evaluateSExp(params.elementAt(0), context);
			Vector sn = (Vector)lo.getPrimitive(null, context);

			LispObject tmp1 = (LispObject)lisp.evaluateSExp(params.elementAt(1), context);

			// The comparison must yield a number. A ClassCastException during sorting is reported
			// as a non-number compare result.
			SortComparator sc = new SortComparator(tmp1, context);

			Vector clone = (Vector) sn.clone();
			mergeSort((Vector) sn.clone(), clone, sc, 0, sn.size());
			return BuiltIn.VECTOR(clone);
		} catch (ClassCastException e) {
			throw new RunTimeException("Non-number type return the compare function.", null);
		}
	}

	/**
	 * More than two arguments is rejected, but fewer is not checked here.
	 */
	public  void verifyArguments(Vector params)throws RunTimeException
	{
		if( params.size() > 2 ){
			throw new RunTimeException("Incorrect number of arguments to sort-list.",params);
		}
	}

	/**
	 * Src is the source vector and dest is the destination vector;
	 * they swap roles each recursion.
	 */
	private void mergeSort(Vector src, Vector dest, SortComparator cmp, int low, int high) throws ClassCastException, RunTimeException
	{
		int length = high - low;
		// Insertion sort on small arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low &&(cmp.compare(dest.elementAt(j - 1), dest.elementAt(j)) > 0); j--) {
					swap(dest, j, j - 1);
				}
			return;
		}
		// Recursively sort halves of dest into src
		int mid = (low + high) / 2;
		mergeSort(dest, src, cmp, low, mid);
		mergeSort(dest, src, cmp, mid, high);
		// If list is already sorted, just copy from src to dest.
		// This is an optimization that results in faster sorts for nearly ordered lists.
		if (cmp.compare(src.elementAt(mid - 1), src.elementAt(mid)) <= 0){
			for(int ii=low;ii<high;ii++)
				dest.setElementAt(src.elementAt(ii),ii);
			return;
		}
		// Merge sorted halves (now in src) into dest
		for(int i = low, p = low, q = mid; i < high; i++) {
			// Taking from the lower half on ties keeps the sort stable.
			if (q >= high || p < mid && (cmp.compare(src.elementAt(p), src.elementAt(q)) <= 0))
				dest.setElementAt(src.elementAt(p++),i);
			else
				dest.setElementAt(src.elementAt(q++),i);
		}
	}

	/**
	 * Swaps x[a] with x[b].
	 */
	private static void swap(Vector x, int a, int b)
	{
		Object t = x.elementAt(a);
		x.setElementAt(x.elementAt(b),a);
		x.setElementAt(t,b);
	}
	/**
	 * Ranges shorter than this are sorted by insertion sort.
	 */
	private static final int INSERTIONSORT_THRESHOLD = 7;
}
