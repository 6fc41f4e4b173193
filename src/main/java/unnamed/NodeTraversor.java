package unnamed;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Node;
import org.jsoup.select.NodeFilter;
import org.jsoup.select.NodeFilter.FilterResult;
import org.jsoup.select.NodeVisitor;

/**
 * Depth-first node traversor. Use to iterate through all nodes under and including the specified root node.
 * <p>
 * This implementation does not use recursion, so a deep DOM does not risk blowing the stack.
 * </p>
 */
public class NodeTraversor {
    /**
     * Start a depth-first traverse of the root and all of its descendants.
     * @param visitor Node visitor.
     * @param root the root node point to traverse.
     */
    public static void traverse(NodeVisitor visitor, Node root) {
        // Only traverse rejects null arguments; filter does no such check.
        Validate.notNull(visitor);
        Validate.notNull(root);
        Node node = root;
        int depth = 0;

        while (node != null) {
            Node parent = node.parent(); // remember parent to find nodes that get replaced in .head
            int origSize = parent != null ? parent.childNodeSize() : 0;
            Node next = node.nextSibling(); // remember next sibling in case the node gets removed in .head

            visitor.head(node, depth); // visit current node
            // A changed origSize after head means removal: the removed node gets no tail call and
            // is not descended into.
            if (parent != null && !node.hasParent()) { // removed or replaced
                if (origSize != parent.childNodeSize()) { // removed
                    if (next == null) { // last one, go up
                        depth--;
                        node = parent;
                        continue;
                    }
                    node = next;
                    continue;
                }
                node = parent.childNode(node.siblingIndex()); // replaced, pick up the node at the same index
            }
            if (node.childNodeSize() > 0) { // descend
                node = node.childNode(0);
                depth++;
            } else {
                // Climb while the node is last among its siblings; depth > 0 keeps the climb from
                // passing the root, and each level gets tail before it is left.
                while (true) {
                    if (!(node.nextSibling() == null && depth > 0)) break;
                    visitor.tail(node, depth);
                    node = node.parent(); // ascend
                    depth--;
                }
                visitor.tail(node, depth);
                // Stopping at root keeps siblings of the root from being visited.
                if (node == root)
                    break;
                node = node.nextSibling();
            }
        }

    }

    /**
     * Depth-first filter: STOP returns at once from head or tail, REMOVE detaches a node only
     * after its subtree is done, and the root's final result is returned.
     */
    public static FilterResult filter(NodeFilter nodeFilter, Node root) {
        Node node = root;
        int depth = 0;

        while (node != null) {
            FilterResult result = nodeFilter.head(node, depth);
            if (result == FilterResult.STOP)
                return result;
            if (result == FilterResult.CONTINUE && node.childNodeSize() > 0) { // descend
                node = node.childNode(0);
                ++depth;
            } else {
                Node next;
                while (true) {
                    if (!(node.nextSibling() == null && depth > 0)) break;
                    // Tail runs only for nodes whose result was CONTINUE or SKIP_CHILDREN; other
                    // results skip it.
                    if (result == FilterResult.CONTINUE || result == FilterResult.SKIP_CHILDREN) {
                        result = nodeFilter.tail(node, depth);
                        if (result == FilterResult.STOP)
                            return result;
                    }
                    next = node.parent(); // remember parent before the node may be removed
                    --depth;
                    if (result == FilterResult.REMOVE)
                        node.remove();
                    // The parent was entered with CONTINUE, so it must get its own tail call.
                    result = FilterResult.CONTINUE;
                    node = next; // ascend
                }
                if (result == FilterResult.CONTINUE || result == FilterResult.SKIP_CHILDREN) {
                    result = nodeFilter.tail(node, depth);
                    if (result == FilterResult.STOP)
                        return result;
                }
                if (node == root)
                    return result;
                next = node.nextSibling(); // remember next sibling before the node may be removed
                if (result == FilterResult.REMOVE)
                    node.remove();
                node = next;
            }
        }

        // Reached only if the node becomes null before the root is finished.
        return FilterResult.CONTINUE;
    }
}
