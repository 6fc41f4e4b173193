/*
 * Pairs a label string with an enabled flag and an optional AddressUtil target. The two-argument
 * constructor leaves target null, so callers of getTarget must handle null.
 */
package unnamed;

public class FlaggedLabel {

	public boolean enabled;
	public String label;
	public AddressUtil target;
	
	public FlaggedLabel(boolean enabled, String label,AddressUtil target) {
		this.enabled = enabled;
		this.label = label;
		this.target = target;
	}
	
	public AddressUtil getTarget() {
		return target;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public FlaggedLabel(boolean enabled, String label) {
		this.enabled = enabled;
		this.label = label;
	}
	
}
