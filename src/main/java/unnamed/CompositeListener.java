/*
 * Fans each listener callback out to a list of child listeners, so one object can drive a whole
 * tree of them. The constructor keeps the given list for forward walks and builds a reversed copy
 * of it once. notifyChildren and notifyAllChildren walk forward, while notifyReversedChildren and
 * pop walk the reversed copy. Every dispatchEvent method asks iteratorFor which list to walk based
 * on its type argument, and only type 4 picks the reversed copy. The event and the type reach each
 * child unchanged, so a nested composite makes the same order choice at its own level.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Holds no state beyond the two lists. Both fields are public and final, so the references stay
 * fixed, but outside code can still change what the lists contain.
 */
public class CompositeListener implements Listener {
    /**
     * This is the caller's list itself, not a copy, so elements added or removed through it later
     * are seen by the forward walks. Elements are cast to Listener only when they are walked, so a
     * non-Listener element fails with ClassCastException at dispatch time, not at construction.
     */
    public final List children;
    /**
     * Built once in the constructor, so it holds the children as they were then and later changes
     * to children never reach the reverse walks. Example: children [A, B, C] gives [C, B, A].
     */
    public final List reversedChildren;

    /**
     * A null list is stored first and then fails in addAll with NullPointerException. An empty
     * list is accepted; it makes every walk a no-op, and pop then returns null.
     */
    public CompositeListener(List children) {
        this.children = children;
        new Stack();
        // The copy is made before reversing so the caller's list keeps its order. Reversing
        // children in place would flip the forward dispatch as well.
        this.reversedChildren = new ArrayList();
        this.reversedChildren.addAll(children);
        Collections.reverse(this.reversedChildren);
    }

    /**
     * Passes the same event object to each child in list order. A child that throws ends the loop,
     * so the children after it are not notified.
     */
    @Override
    public void notifyChildren(Event event) {
        // Walks the live list, so the list's own iterator rules apply if a child changes the list
        // during this call.
        for (Listener child : (List<Listener>) this.children) {
            child.notifyChildren(event);
        }
    }

    /**
     * Calls go forward and depth-first. With [A, [B, C]], where the second child is a composite,
     * the calls run A, B, C, because the nested composite finishes its own children before the
     * loop moves on.
     */
    @Override
    public void notifyAllChildren() {
        for (Listener child : (List<Listener>) this.children) {
            child.notifyAllChildren();
        }
    }

    /**
     * Walks the reversed copy, and a composite child also walks its own copy backwards, so the
     * reversal applies at every level. Example: [A, [B, C]] gives C, B, A.
     */
    @Override
    public void notifyReversedChildren() {
        for (Listener child : (List<Listener>) this.reversedChildren) {
            child.notifyReversedChildren();
        }
    }

    /**
     * Calls pop on every child, last child first, and keeps only the value from the final call,
     * which comes from the first child in the original list. Example: [A, B, C] is popped as C, B,
     * A, A's result is returned, and the results from C and B are dropped.
     */
    @Override
    public Event pop() {
        // Stays null when there are no children, so an empty composite returns null.
        Event result = null;
        for (Listener child : (List<Listener>) this.reversedChildren) {
            // Overwritten on each pass, so if the last child called returns null, null is returned
            // even when earlier children returned events.
            result = child.pop();
        }
        return result;
    }

    // Event type 4 is dispatched to the children in reverse order.
    public final Iterator iteratorFor(int eventType) {
        // Forward order is the default for any type other than 4, including 0 and negative values.
        // The forward iterator is created first and is simply replaced in the reverse case.
        Iterator iterator = this.children.iterator();
        if (eventType == 4) {
            iterator = this.reversedChildren.iterator();
        }
        // A fresh iterator is returned on each call, so nested or repeated dispatches never share
        // a position.
        return iterator;
    }

	/**
	 * Chooses the walk order from type through iteratorFor, then calls dispatchEvent001 on each
	 * child with the same event and type. Example: children [A, B, C] with type 4 give C, B, A,
	 * while type 1 gives A, B, C. Passing type on unchanged is what lets a nested composite make
	 * the same choice.
	 */
	@Override
	public void dispatchEvent001(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A child that throws ends the loop here, so the children after it in the chosen order
			// are not called.
			child.dispatchEvent001(e, type);
		}
    }


	/**
	 * Type 2 is not 4, so [A, B] receive the call as A, then B.
	 */
	@Override
	public void dispatchEvent002(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent002(e, type);
		}
    }


	@Override
	public void dispatchEvent003(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	// An empty list makes hasNext false on the first check, so nothing is called.
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent003(e, type);
		}
    }


	/**
	 * Type 4 reverses the walk: [A, B, C] are called as C, B, A.
	 */
	@Override
	public void dispatchEvent004(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent004(e, type);
		}
    }


	/**
	 * Negative types such as -4 take the forward path, because only the exact value 4 reverses.
	 */
	@Override
	public void dispatchEvent005(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent005(e, type);
		}
    }


	/**
	 * Depth-first: a composite child finishes its whole subtree before the next sibling is called.
	 */
	@Override
	public void dispatchEvent006(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent006(e, type);
		}
    }


	/**
	 * Two levels with type 4: outer [P, Q], where Q holds [R, S], calls S, R, then P.
	 */
	@Override
	public void dispatchEvent007(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent007(e, type);
		}
    }


	@Override
	public void dispatchEvent008(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	// The cast raises ClassCastException when it reaches an element that is not a Listener.
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent008(e, type);
		}
    }


	/**
	 * Each child gets the same event reference, so any change one child makes to it reaches the
	 * next.
	 */
	@Override
	public void dispatchEvent010(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent010(e, type);
		}
    }


	/**
	 * Type 40 walks forward, because the test is equality with 4, not a range.
	 */
	@Override
	public void dispatchEvent011(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent011(e, type);
		}
    }


	/**
	 * Under type 4 the walk uses the snapshot from construction, which lacks children added to the
	 * list since then.
	 */
	@Override
	public void dispatchEvent012(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent012(e, type);
		}
    }


	/**
	 * Under any other type the live children list is walked, later additions included.
	 */
	@Override
	public void dispatchEvent013(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent013(e, type);
		}
    }


	/**
	 * Nothing is returned, so results from the children are not collected here.
	 */
	@Override
	public void dispatchEvent015(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent015(e, type);
		}
    }


	/**
	 * Type 0 with [A, B, C] calls A, B, C in the order the constructor received them.
	 */
	@Override
	public void dispatchEvent016(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent016(e, type);
		}
    }


	@Override
	public void dispatchEvent017(Event e, int type) {
	// A new iterator per call keeps reentrant dispatches from sharing a position.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent017(e, type);
		}
    }


	/**
	 * Integer.MAX_VALUE is not 4, so that type runs forward.
	 */
	@Override
	public void dispatchEvent018(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent018(e, type);
		}
    }


	/**
	 * Each child receives dispatchEvent020 itself, never a method with a different number.
	 */
	@Override
	public void dispatchEvent020(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent020(e, type);
		}
    }


	/**
	 * Two children with type 4: [X, Y] are called Y first, then X.
	 */
	@Override
	public void dispatchEvent021(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent021(e, type);
		}
    }


	@Override
	public void dispatchEvent022(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A failure in this call propagates to the caller and skips the remaining children.
			child.dispatchEvent022(e, type);
		}
    }


	/**
	 * With one child, type 3 calls it once; the order only matters for two or more children.
	 */
	@Override
	public void dispatchEvent023(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent023(e, type);
		}
    }


	/**
	 * Nested composites that forward type 4 reverse at each level: [A, [B, C]] gives C, B, A.
	 */
	@Override
	public void dispatchEvent025(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent025(e, type);
		}
    }


	/**
	 * Nested with type 1: [A, [B, C]] gives A, B, C.
	 */
	@Override
	public void dispatchEvent026(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent026(e, type);
		}
    }


	@Override
	public void dispatchEvent027(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	// For type 4 the walk runs over the ArrayList copy, whose fail-fast iterator can throw
	// ConcurrentModificationException if a child changes reversedChildren during the loop.
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent027(e, type);
		}
    }


	/**
	 * An empty composite returns at once for type 4, just as for any other type.
	 */
	@Override
	public void dispatchEvent028(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent028(e, type);
		}
    }


	/**
	 * Type 14 walks forward: [A, B, C] gives A, B, C.
	 */
	@Override
	public void dispatchEvent030(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent030(e, type);
		}
    }


	/**
	 * A child that appears twice in the list is called twice, once for each place it holds.
	 */
	@Override
	public void dispatchEvent031(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent031(e, type);
		}
    }


	/**
	 * With duplicates under type 4, [A, B, A] is called as A, B, A, the same order as forward.
	 */
	@Override
	public void dispatchEvent032(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent032(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D] calls D, C, B, A.
	 */
	@Override
	public void dispatchEvent033(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent033(e, type);
		}
    }


	@Override
	public void dispatchEvent035(Event e, int type) {
	// The iterator is chosen before any child runs, so the order is settled for the whole loop.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent035(e, type);
		}
    }


	/**
	 * Type 8 is not 4, so the children are called in list order.
	 */
	@Override
	public void dispatchEvent036(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent036(e, type);
		}
    }


	/**
	 * A null element in the list leads to NullPointerException at the call, which ends the loop.
	 */
	@Override
	public void dispatchEvent037(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent037(e, type);
		}
    }


	/**
	 * Type -1 walks forward: [A, B] gives A, then B.
	 */
	@Override
	public void dispatchEvent038(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent038(e, type);
		}
    }


	/**
	 * Depth-first with type 4: [[A, B], C] gives C, then B, then A.
	 */
	@Override
	public void dispatchEvent040(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent040(e, type);
		}
    }


	/**
	 * Depth-first with type 2: [[A, B], C] gives A, B, C.
	 */
	@Override
	public void dispatchEvent041(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent041(e, type);
		}
    }


	@Override
	public void dispatchEvent042(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Each element is cast only when the loop reaches it, so a bad element fails after the
	        // earlier children have already run.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent042(e, type);
		}
    }


	/**
	 * The same event and type go to each child, and this loop filters nothing.
	 */
	@Override
	public void dispatchEvent043(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent043(e, type);
		}
    }


	/**
	 * Type 4 on [A] calls A once; reversing a single child changes nothing.
	 */
	@Override
	public void dispatchEvent045(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent045(e, type);
		}
    }


	/**
	 * Type 44 walks forward, because only 4 reverses.
	 */
	@Override
	public void dispatchEvent046(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent046(e, type);
		}
    }


	/**
	 * A child added after construction is called under type 5 but not under type 4.
	 */
	@Override
	public void dispatchEvent047(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent047(e, type);
		}
    }


	/**
	 * Children removed from the list after construction are still called under type 4, because the
	 * copy keeps them.
	 */
	@Override
	public void dispatchEvent048(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent048(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C] calls C first and A last.
	 */
	@Override
	public void dispatchEvent050(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent050(e, type);
		}
    }


	/**
	 * Type 6 with [A, B, C] calls A first and C last.
	 */
	@Override
	public void dispatchEvent051(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent051(e, type);
		}
    }


	@Override
	public void dispatchEvent052(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// The call returns nothing, so each remaining child is called unless one of them
			// throws.
			child.dispatchEvent052(e, type);
		}
    }


	/**
	 * With no children the loop runs zero times for every type value.
	 */
	@Override
	public void dispatchEvent053(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent053(e, type);
		}
    }


	/**
	 * Three levels with type 4: [A, [B, [C, D]]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent054(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent054(e, type);
		}
    }


	/**
	 * Three levels with type 7: [A, [B, [C, D]]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent055(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent055(e, type);
		}
    }


	/**
	 * Type 4 with [P, Q, R] calls R, Q, P.
	 */
	@Override
	public void dispatchEvent056(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent056(e, type);
		}
    }


	@Override
	public void dispatchEvent057(Event e, int type) {
	// iteratorFor returns either children or reversedChildren, never a merged or filtered list.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent057(e, type);
		}
    }


	/**
	 * Type 9 walks forward through the caller's list object itself.
	 */
	@Override
	public void dispatchEvent059(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent059(e, type);
		}
    }


	/**
	 * When a child throws under type 4 the loop stops, so children listed before it are skipped.
	 */
	@Override
	public void dispatchEvent060(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent060(e, type);
		}
    }


	/**
	 * When a child throws under a forward type, the children listed after it are skipped.
	 */
	@Override
	public void dispatchEvent061(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent061(e, type);
		}
    }


	/**
	 * Type 4 with [X, Y, Z] calls Z, then Y, then X.
	 */
	@Override
	public void dispatchEvent062(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent062(e, type);
		}
    }


	/**
	 * Type 64 walks forward, because only equality with 4 reverses.
	 */
	@Override
	public void dispatchEvent064(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent064(e, type);
		}
    }


	@Override
	public void dispatchEvent065(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // A composite child recurses here into its own dispatchEvent065 with the same
	        // arguments.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent065(e, type);
		}
    }


	/**
	 * A forward walk over [A, B, C, D] calls A, B, C, D.
	 */
	@Override
	public void dispatchEvent066(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent066(e, type);
		}
    }


	/**
	 * Type 4 with [[A, B], [C, D]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent067(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent067(e, type);
		}
    }


	/**
	 * Type 1 with [[A, B], [C, D]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent069(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent069(e, type);
		}
    }


	/**
	 * The method is void, so the composite gathers nothing from its children's calls.
	 */
	@Override
	public void dispatchEvent070(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent070(e, type);
		}
    }


	@Override
	public void dispatchEvent071(Event e, int type) {
	// Type is read once to pick the list, and as a local int the children cannot change it.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent071(e, type);
		}
    }


	/**
	 * Type 4 on two children [A, B] gives B, then A.
	 */
	@Override
	public void dispatchEvent072(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent072(e, type);
		}
    }


	/**
	 * Type 12 on [A, B] gives A, then B.
	 */
	@Override
	public void dispatchEvent073(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent073(e, type);
		}
    }


	/**
	 * A composite listed among its own children or descendants recurses until StackOverflowError.
	 */
	@Override
	public void dispatchEvent074(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent074(e, type);
		}
    }


	/**
	 * Under type 4, the child at index 0 of the constructor's list is called last.
	 */
	@Override
	public void dispatchEvent075(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent075(e, type);
		}
    }


	/**
	 * Under a forward type, index 0 of children is called first.
	 */
	@Override
	public void dispatchEvent076(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent076(e, type);
		}
    }


	@Override
	public void dispatchEvent077(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// Exceptions are not caught here, so the caller sees the first failure from a child.
			child.dispatchEvent077(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D, E] calls E, D, C, B, A.
	 */
	@Override
	public void dispatchEvent078(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent078(e, type);
		}
    }


	/**
	 * Type 3 with [A, B, C, D, E] calls A through E in order.
	 */
	@Override
	public void dispatchEvent079(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent079(e, type);
		}
    }


	/**
	 * Under type 4, a duplicated child is called at each of its positions, taken in reverse.
	 */
	@Override
	public void dispatchEvent080(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent080(e, type);
		}
    }


	/**
	 * Type 4 uses the snapshot even if children was cleared after construction, so all the
	 * original children still run.
	 */
	@Override
	public void dispatchEvent081(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent081(e, type);
		}
    }


	/**
	 * If children was cleared after construction, type 2 calls nobody.
	 */
	@Override
	public void dispatchEvent082(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent082(e, type);
		}
    }


	@Override
	public void dispatchEvent083(Event e, int type) {
	// The order comes from type alone; the event does not affect it.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent083(e, type);
		}
    }


	/**
	 * Type 4 with [M, N] calls N, then M.
	 */
	@Override
	public void dispatchEvent084(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent084(e, type);
		}
    }


	/**
	 * Type 84 with [M, N] calls M, then N.
	 */
	@Override
	public void dispatchEvent085(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent085(e, type);
		}
    }


	/**
	 * A listener placed both directly in the list and inside a nested composite is called twice.
	 */
	@Override
	public void dispatchEvent086(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent086(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B, C], D] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent087(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent087(e, type);
		}
    }


	/**
	 * Type 0 with [A, [B, C], D] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent088(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent088(e, type);
		}
    }


	@Override
	public void dispatchEvent089(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // The element is cast before the call, so a non-Listener fails before any of its
	        // methods run.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent089(e, type);
		}
    }


	/**
	 * With no children the method has no effect, whatever the event.
	 */
	@Override
	public void dispatchEvent090(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent090(e, type);
		}
    }


	/**
	 * Type 4 reverses the order but not the arguments: each child still gets the same e and the
	 * value 4.
	 */
	@Override
	public void dispatchEvent091(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent091(e, type);
		}
    }


	/**
	 * Type 10 with [A, B, C] calls A, B, C.
	 */
	@Override
	public void dispatchEvent092(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent092(e, type);
		}
    }


	/**
	 * Type 4 with [C, B, A] as given calls A, B, C.
	 */
	@Override
	public void dispatchEvent093(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent093(e, type);
		}
    }


	/**
	 * Calls with different types on one composite can flip its direction from one call to the
	 * next.
	 */
	@Override
	public void dispatchEvent094(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent094(e, type);
		}
    }


	@Override
	public void dispatchEvent095(Event e, int type) {
	// The reversal depends only on type, not on which dispatch method runs.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent095(e, type);
		}
    }


	/**
	 * Type 4 on [A, B] calls B, then A; type 5 on the same list calls A, then B.
	 */
	@Override
	public void dispatchEvent096(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent096(e, type);
		}
    }


	/**
	 * If a child throws, the effects of the children called before it stay in place.
	 */
	@Override
	public void dispatchEvent097(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent097(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D, E, F] calls F first and A last.
	 */
	@Override
	public void dispatchEvent098(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent098(e, type);
		}
    }


	/**
	 * Type 99 walks forward, so the first child listed is called first.
	 */
	@Override
	public void dispatchEvent099(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent099(e, type);
		}
    }


	/**
	 * Depth-first with type 4: [[A], [B]] gives B, then A.
	 */
	@Override
	public void dispatchEvent100(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent100(e, type);
		}
    }


	@Override
	public void dispatchEvent101(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Elements come straight from the chosen list, with no null check before the cast.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent101(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C] calls A last, after C and B have finished their subtrees.
	 */
	@Override
	public void dispatchEvent102(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent102(e, type);
		}
    }


	/**
	 * Type 1 with [A, B, C] calls C last, after A and B have finished their subtrees.
	 */
	@Override
	public void dispatchEvent103(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent103(e, type);
		}
    }


	/**
	 * A single composite child holding [X, Y] gives Y, then X, under type 4.
	 */
	@Override
	public void dispatchEvent104(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent104(e, type);
		}
    }


	/**
	 * A single composite child holding [X, Y] gives X, then Y, under type 3.
	 */
	@Override
	public void dispatchEvent105(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent105(e, type);
		}
    }


	/**
	 * The loop ends after the last element and does not restart.
	 */
	@Override
	public void dispatchEvent106(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent106(e, type);
		}
    }


	@Override
	public void dispatchEvent107(Event e, int type) {
	// The returned iterator belongs to this call alone.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent107(e, type);
		}
    }


	/**
	 * Type 4 on [A, B, C, D] calls D, C, B, A.
	 */
	@Override
	public void dispatchEvent108(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent108(e, type);
		}
    }


	/**
	 * Type -100 walks forward over [A, B]: A, then B.
	 */
	@Override
	public void dispatchEvent109(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent109(e, type);
		}
    }


	/**
	 * Children added after construction run only under forward types.
	 */
	@Override
	public void dispatchEvent110(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent110(e, type);
		}
    }


	/**
	 * Children removed after construction still run under type 4.
	 */
	@Override
	public void dispatchEvent111(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent111(e, type);
		}
    }


	@Override
	public void dispatchEvent112(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A composite child recurses here with the same e and type.
			child.dispatchEvent112(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B, [C]]] gives C, B, A.
	 */
	@Override
	public void dispatchEvent113(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent113(e, type);
		}
    }


	/**
	 * Type 2 with [A, [B, [C]]] gives A, B, C.
	 */
	@Override
	public void dispatchEvent114(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent114(e, type);
		}
    }


	/**
	 * Nothing is returned; the calls made on the children are this method's only effect.
	 */
	@Override
	public void dispatchEvent115(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent115(e, type);
		}
    }


	/**
	 * Type 4 with [A, A, B] calls B, A, A.
	 */
	@Override
	public void dispatchEvent116(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent116(e, type);
		}
    }


	/**
	 * Type 6 with [A, A, B] calls A, A, B.
	 */
	@Override
	public void dispatchEvent117(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent117(e, type);
		}
    }


	@Override
	public void dispatchEvent118(Event e, int type) {
	// The calls run one after another on the calling thread, in the chosen order.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent118(e, type);
		}
    }


	/**
	 * Under type 4 with [A, B, C], the first child listed is the last one called.
	 */
	@Override
	public void dispatchEvent119(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent119(e, type);
		}
    }


	/**
	 * Under type 20 with [A, B, C], the first child listed is the first one called.
	 */
	@Override
	public void dispatchEvent120(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent120(e, type);
		}
    }


	/**
	 * With no children the method returns at once, for type 4 and all other types.
	 */
	@Override
	public void dispatchEvent121(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent121(e, type);
		}
    }


	/**
	 * Type 4 with [P, [Q, R], S] gives S, R, Q, P.
	 */
	@Override
	public void dispatchEvent122(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent122(e, type);
		}
    }


	/**
	 * Type 8 with [P, [Q, R], S] gives P, Q, R, S.
	 */
	@Override
	public void dispatchEvent123(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent123(e, type);
		}
    }


	@Override
	public void dispatchEvent124(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// An exception from this child skips every later child in the chosen order.
			child.dispatchEvent124(e, type);
		}
    }


	/**
	 * Type 4 with [A, B] calls B, then A.
	 */
	@Override
	public void dispatchEvent125(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent125(e, type);
		}
    }


	/**
	 * Type 26 with [A, B] calls A, then B.
	 */
	@Override
	public void dispatchEvent126(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent126(e, type);
		}
    }


	/**
	 * This loop hands the same e object to each child without wrapping or copying it.
	 */
	@Override
	public void dispatchEvent127(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent127(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D, E] calls A last.
	 */
	@Override
	public void dispatchEvent128(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent128(e, type);
		}
    }


	/**
	 * Type 29 with [A, B, C, D, E] calls E last.
	 */
	@Override
	public void dispatchEvent129(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent129(e, type);
		}
    }


	@Override
	public void dispatchEvent130(Event e, int type) {
	// Any type other than 4 selects the live children list here.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent130(e, type);
		}
    }


	/**
	 * Type 4 with [[A, B, C]] gives C, B, A.
	 */
	@Override
	public void dispatchEvent131(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent131(e, type);
		}
    }


	/**
	 * Type 2 with [[A, B, C]] gives A, B, C.
	 */
	@Override
	public void dispatchEvent132(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent132(e, type);
		}
    }


	/**
	 * Type 4 after D is added to [A, B, C] post-construction calls C, B, A, and D is not called.
	 */
	@Override
	public void dispatchEvent133(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent133(e, type);
		}
    }


	/**
	 * Type 5 after D is added to [A, B, C] post-construction calls A, B, C, D.
	 */
	@Override
	public void dispatchEvent134(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent134(e, type);
		}
    }


	@Override
	public void dispatchEvent135(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // The cast element is used for this one call and not stored.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent135(e, type);
		}
    }


	/**
	 * Type 4 with [A, B]: B finishes its subtree before A starts.
	 */
	@Override
	public void dispatchEvent136(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent136(e, type);
		}
    }


	/**
	 * Type 37 with [A, B]: A finishes its subtree before B starts.
	 */
	@Override
	public void dispatchEvent137(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent137(e, type);
		}
    }


	/**
	 * With a single child, type 4 calls that child once.
	 */
	@Override
	public void dispatchEvent138(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent138(e, type);
		}
    }


	/**
	 * With no children no call is made.
	 */
	@Override
	public void dispatchEvent139(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent139(e, type);
		}
    }


	/**
	 * Type 4 with [X, [Y, Z]] gives Z, Y, X.
	 */
	@Override
	public void dispatchEvent140(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent140(e, type);
		}
    }


	@Override
	public void dispatchEvent141(Event e, int type) {
	// For type 4 the order mirrors the constructor's list exactly.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent141(e, type);
		}
    }


	/**
	 * Type 42 with [X, [Y, Z]] gives X, Y, Z.
	 */
	@Override
	public void dispatchEvent142(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent142(e, type);
		}
    }


	/**
	 * If a child throws under type 4, the children listed before it are never called.
	 */
	@Override
	public void dispatchEvent143(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent143(e, type);
		}
    }


	/**
	 * If a child throws under type 44, the children listed after it are never called.
	 */
	@Override
	public void dispatchEvent144(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent144(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C] calls C, B, A, each with type 4.
	 */
	@Override
	public void dispatchEvent145(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent145(e, type);
		}
    }


	/**
	 * Type 46 with [A, B, C] calls A, B, C, each with type 46.
	 */
	@Override
	public void dispatchEvent146(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent146(e, type);
		}
    }


	@Override
	public void dispatchEvent147(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Elements are not filtered, so each one in the chosen list is called.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent147(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B], C] gives C, B, A.
	 */
	@Override
	public void dispatchEvent148(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent148(e, type);
		}
    }


	/**
	 * Type 9 with [A, [B], C] gives A, B, C.
	 */
	@Override
	public void dispatchEvent149(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent149(e, type);
		}
    }


	/**
	 * Type 4 on an empty composite makes no calls.
	 */
	@Override
	public void dispatchEvent150(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent150(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D] calls D first.
	 */
	@Override
	public void dispatchEvent151(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent151(e, type);
		}
    }


	/**
	 * Type 52 with [A, B, C, D] calls A first.
	 */
	@Override
	public void dispatchEvent152(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent152(e, type);
		}
    }


	@Override
	public void dispatchEvent153(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// The call is synchronous, so the next child waits until this one returns.
			child.dispatchEvent153(e, type);
		}
    }


	/**
	 * Type 4 with [[A, B], [C]] gives C, B, A.
	 */
	@Override
	public void dispatchEvent154(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent154(e, type);
		}
    }


	/**
	 * Type 5 with [[A, B], [C]] gives A, B, C.
	 */
	@Override
	public void dispatchEvent155(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent155(e, type);
		}
    }


	/**
	 * With duplicates under type 4, [A, B, B] is called B, B, A.
	 */
	@Override
	public void dispatchEvent156(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent156(e, type);
		}
    }


	/**
	 * With duplicates under type 7, [A, B, B] is called A, B, B.
	 */
	@Override
	public void dispatchEvent157(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent157(e, type);
		}
    }


	@Override
	public void dispatchEvent158(Event e, int type) {
	// Only type 4 turns this loop to the reversed copy.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent158(e, type);
		}
    }


	/**
	 * Type 4 with [P, Q, R, S] calls S, R, Q, P.
	 */
	@Override
	public void dispatchEvent159(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent159(e, type);
		}
    }


	/**
	 * Type 60 with [P, Q, R, S] calls P, Q, R, S.
	 */
	@Override
	public void dispatchEvent160(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent160(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B, [C, [D]]]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent161(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent161(e, type);
		}
    }


	/**
	 * Type 62 with [A, [B, [C, [D]]]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent162(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent162(e, type);
		}
    }


	@Override
	public void dispatchEvent163(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Elements after a failing child are never cast or called.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent163(e, type);
		}
    }


	/**
	 * Type 4 with [X, Y] calls Y, then X.
	 */
	@Override
	public void dispatchEvent164(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent164(e, type);
		}
    }


	/**
	 * Type 65 with [X, Y] calls X, then Y.
	 */
	@Override
	public void dispatchEvent165(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent165(e, type);
		}
    }


	/**
	 * With no children the method returns immediately.
	 */
	@Override
	public void dispatchEvent166(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent166(e, type);
		}
    }


	/**
	 * Type 4 after children has been cleared still runs the original children, last one first.
	 */
	@Override
	public void dispatchEvent167(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent167(e, type);
		}
    }


	/**
	 * Type 68 after children has been cleared runs nothing.
	 */
	@Override
	public void dispatchEvent168(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent168(e, type);
		}
    }


	@Override
	public void dispatchEvent169(Event e, int type) {
	// The list is chosen once per call, not once per child.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent169(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D, E, F] calls F, E, D, C, B, A.
	 */
	@Override
	public void dispatchEvent170(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent170(e, type);
		}
    }


	/**
	 * Type 71 with [A, B, C, D, E, F] calls A through F.
	 */
	@Override
	public void dispatchEvent171(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent171(e, type);
		}
    }


	/**
	 * Type 4 with [[A], B] calls B, then A.
	 */
	@Override
	public void dispatchEvent172(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent172(e, type);
		}
    }


	/**
	 * Type 73 with [[A], B] calls A, then B.
	 */
	@Override
	public void dispatchEvent173(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent173(e, type);
		}
    }


	@Override
	public void dispatchEvent174(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A composite child forwards here to its own children with the same arguments.
			child.dispatchEvent174(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C] calls B between C and A.
	 */
	@Override
	public void dispatchEvent175(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent175(e, type);
		}
    }


	/**
	 * Type 76 with [A, B, C] calls B between A and C.
	 */
	@Override
	public void dispatchEvent176(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent176(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B, C], [D]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent177(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent177(e, type);
		}
    }


	/**
	 * Type 78 with [A, [B, C], [D]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent178(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent178(e, type);
		}
    }


	@Override
	public void dispatchEvent179(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Listeners are taken in list order or its reverse and cast one at a time.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent179(e, type);
		}
    }


	/**
	 * Type 4 with [M, N, O] calls O, N, M.
	 */
	@Override
	public void dispatchEvent180(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent180(e, type);
		}
    }


	/**
	 * Type 81 with [M, N, O] calls M, N, O.
	 */
	@Override
	public void dispatchEvent181(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent181(e, type);
		}
    }


	/**
	 * Type 4 with [A, A] calls A twice.
	 */
	@Override
	public void dispatchEvent182(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent182(e, type);
		}
    }


	/**
	 * Type 83 with [A, A] also calls A twice.
	 */
	@Override
	public void dispatchEvent183(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent183(e, type);
		}
    }


	@Override
	public void dispatchEvent184(Event e, int type) {
	// Type 4 selects reversedChildren; 184 or any other value selects children.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent184(e, type);
		}
    }


	/**
	 * Type 4 with [[A, B], [C, D]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent185(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent185(e, type);
		}
    }


	/**
	 * Type 86 with [[A, B], [C, D]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent186(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent186(e, type);
		}
    }


	/**
	 * A failing child aborts the loop, and no later child is called.
	 */
	@Override
	public void dispatchEvent187(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent187(e, type);
		}
    }


	/**
	 * Type 4 on [A] calls A once.
	 */
	@Override
	public void dispatchEvent188(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent188(e, type);
		}
    }


	@Override
	public void dispatchEvent189(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// The event passes through as received; this loop does not copy it.
			child.dispatchEvent189(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D, E] calls E first and A last.
	 */
	@Override
	public void dispatchEvent190(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent190(e, type);
		}
    }


	/**
	 * Type 91 with [A, B, C, D, E] calls A first and E last.
	 */
	@Override
	public void dispatchEvent191(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent191(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B]] calls B, then A.
	 */
	@Override
	public void dispatchEvent192(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent192(e, type);
		}
    }


	/**
	 * Type 93 with [A, [B]] calls A, then B.
	 */
	@Override
	public void dispatchEvent193(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent193(e, type);
		}
    }


	@Override
	public void dispatchEvent194(Event e, int type) {
	// The iterator runs over the snapshot for type 4 and over the live list otherwise.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent194(e, type);
		}
    }


	/**
	 * Type 4 with [P, Q] calls Q, then P.
	 */
	@Override
	public void dispatchEvent195(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent195(e, type);
		}
    }


	/**
	 * Type 96 with [P, Q] calls P, then Q.
	 */
	@Override
	public void dispatchEvent196(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent196(e, type);
		}
    }


	/**
	 * An empty list means zero calls.
	 */
	@Override
	public void dispatchEvent197(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent197(e, type);
		}
    }


	/**
	 * Type 4 on [A, B, C] with D added later calls C, B, A.
	 */
	@Override
	public void dispatchEvent198(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent198(e, type);
		}
    }


	/**
	 * Type 99 on [A, B, C] with D added later calls A, B, C, D.
	 */
	@Override
	public void dispatchEvent199(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent199(e, type);
		}
    }


	@Override
	public void dispatchEvent200(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Elements are cast to Listener one by one as the loop reaches them.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent200(e, type);
		}
    }


	/**
	 * Type 4 with [X, [Y, [Z]]] gives Z, Y, X.
	 */
	@Override
	public void dispatchEvent201(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent201(e, type);
		}
    }


	/**
	 * Type 2 with [X, [Y, [Z]]] gives X, Y, Z.
	 */
	@Override
	public void dispatchEvent202(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent202(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D] calls C second.
	 */
	@Override
	public void dispatchEvent203(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent203(e, type);
		}
    }


	/**
	 * Type 204 with [A, B, C, D] calls B second.
	 */
	@Override
	public void dispatchEvent204(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent204(e, type);
		}
    }


	@Override
	public void dispatchEvent205(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A composite child's own loop finishes before this loop moves on.
			child.dispatchEvent205(e, type);
		}
    }


	/**
	 * Type 4 with [A, B] calls B, then A, both with type 4.
	 */
	@Override
	public void dispatchEvent206(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent206(e, type);
		}
    }


	/**
	 * Type 7 with [A, B] calls A, then B, both with type 7.
	 */
	@Override
	public void dispatchEvent207(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent207(e, type);
		}
    }


	/**
	 * Type 4 with [[A, B, C], D] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent208(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent208(e, type);
		}
    }


	/**
	 * Type 9 with [[A, B, C], D] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent209(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent209(e, type);
		}
    }


	@Override
	public void dispatchEvent210(Event e, int type) {
	// The walk is forward unless type equals 4.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent210(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C] calls A last.
	 */
	@Override
	public void dispatchEvent211(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent211(e, type);
		}
    }


	/**
	 * Type 12 with [A, B, C] calls C last.
	 */
	@Override
	public void dispatchEvent212(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent212(e, type);
		}
    }


	/**
	 * With no children there are no calls.
	 */
	@Override
	public void dispatchEvent213(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent213(e, type);
		}
    }


	/**
	 * Children removed from the list after construction are still called under type 4, from the
	 * snapshot.
	 */
	@Override
	public void dispatchEvent214(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent214(e, type);
		}
    }


	@Override
	public void dispatchEvent215(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			// A thrown exception leaves the remaining children uncalled.
			child.dispatchEvent215(e, type);
		}
    }


	/**
	 * Type 4 with [L, M, N, O] calls O, N, M, L.
	 */
	@Override
	public void dispatchEvent216(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent216(e, type);
		}
    }


	/**
	 * Type 17 with [L, M, N, O] calls L, M, N, O.
	 */
	@Override
	public void dispatchEvent217(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent217(e, type);
		}
    }


	/**
	 * Type 4 with [A, [B, C, D]] gives D, C, B, A.
	 */
	@Override
	public void dispatchEvent218(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent218(e, type);
		}
    }


	/**
	 * Type 19 with [A, [B, C, D]] gives A, B, C, D.
	 */
	@Override
	public void dispatchEvent219(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent219(e, type);
		}
    }


	@Override
	public void dispatchEvent220(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        // Each element is cast to Listener before the call is made.
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent220(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, A] calls A, B, A.
	 */
	@Override
	public void dispatchEvent221(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent221(e, type);
		}
    }


	/**
	 * Type 22 with [B, A] calls B, then A.
	 */
	@Override
	public void dispatchEvent222(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent222(e, type);
		}
    }


	/**
	 * Type 4 with [B, A] calls A, then B.
	 */
	@Override
	public void dispatchEvent223(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent223(e, type);
		}
    }


	/**
	 * With no children nothing happens, for any type.
	 */
	@Override
	public void dispatchEvent224(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent224(e, type);
		}
    }


	@Override
	public void dispatchEvent225(Event e, int type) {
	// Type 4 picks the reversed copy, while 225 picks the live list.
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent225(e, type);
		}
    }


	/**
	 * Type 4 with [[A], [B], [C]] gives C, B, A.
	 */
	@Override
	public void dispatchEvent226(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent226(e, type);
		}
    }


	/**
	 * Type 27 with [[A], [B], [C]] gives A, B, C.
	 */
	@Override
	public void dispatchEvent227(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent227(e, type);
		}
    }


	/**
	 * Type 4 with [A, B, C, D] calls D first and A last.
	 */
	@Override
	public void dispatchEvent228(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent228(e, type);
		}
    }


	/**
	 * Type 29 with [A, B, C, D] calls A first and D last.
	 */
	@Override
	public void dispatchEvent229(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent229(e, type);
		}
    }


	/**
	 * A failure in a child stops this loop and propagates to the caller.
	 */
	@Override
	public void dispatchEvent230(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent230(e, type);
		}
    }


	/**
	 * Type 4 with [X, Y, Z] calls Z, Y, X; any other type calls X, Y, Z.
	 */
	@Override
	public void dispatchEvent231(Event e, int type) {
	Iterator iterator = this.iteratorFor(type);
	while (iterator.hasNext()) {
	        Listener child = (Listener)iterator.next();
			child.dispatchEvent231(e, type);
		}
    }

}
