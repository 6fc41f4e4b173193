/*
 * A tree container holding two ordered lists: leaf items and nested loaders. equals compares both
 * lists element by element and treats two null lists as equal. hashCode combines the same two
 * lists, so equal groups hash alike.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class represents a group of items: leaf items and nested nodes.
 */
public class ItemGroup implements ListLoader {
	public List<LeafItem> leaves = new ArrayList<LeafItem>();
	public List<ListLoader> nodes = new ArrayList<ListLoader>();

	public void addLeaf(LeafItem item) {
		leaves.add(item);
	}

	public void addNode(ListLoader item) {
		nodes.add(item);
	}

	@Override
	public boolean equals(Object other) {
		// Subclasses of ItemGroup also pass this check, so a group can equal a subclass instance
		// with the same lists.
		if (other == null || !(other instanceof ItemGroup)) {
			return false;
		}

		ItemGroup otherGroup = (ItemGroup) other;
		boolean sameLeaves = (leaves != null && otherGroup.leaves != null && leaves.equals(otherGroup.leaves))
				|| (leaves == null && otherGroup.leaves == null);
		return sameLeaves
				&& ((nodes != null && otherGroup.nodes != null && nodes.equals(otherGroup.nodes)) || (nodes == null && otherGroup.nodes == null));
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(23, 61).append(leaves).append(nodes).toHashCode();
	}

}
