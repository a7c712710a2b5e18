/*
 * Holds one tab of a form: its display name, its sort position, whether it is a search tab, and
 * the components added to it in order.
 */
package wfr.com;

import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Resources;

public class WFRTab implements Comparable<WFRTab> {
	private String name;
	private boolean searchTab = false;
	private Integer order;
	private List<WFRComponent> components;
	public String getName() {
		return name;
	}
	
	public boolean isSearchTab() {
		return this.searchTab;
	}

	/**
	 * order is set on every constructor path, so it is never null here.
	 */
	public int compareTo(WFRTab t2) {
		return this.order.compareTo(t2.getOrder());
	}
	
	public List<WFRComponent> getComponents() {
		return components;
	}
	
	/**
	 * n is read as a two-digit order, one separator character, then the name: "02 Address" gives
	 * order 2 and name "Address". Null, empty or unparsable input gives the insert label from the
	 * resources and order 0.
	 */
	public WFRTab(String n,Resources r,boolean searchTab) {
		this.searchTab = searchTab;
		try {
			if(n == null || n.length() == 0) {
				this.name = r.getString(ExceptionMessage.LABEL_INSERT);
				this.order = Integer.valueOf(0);
			} else {
				name = n.substring(3,n.length()).trim();
				this.order = new Integer(n.substring(0,2));
			}
		} catch(Exception e) {
			name = r.getString(ExceptionMessage.LABEL_INSERT);
			order = 0;
		}
		components = new ArrayList<WFRComponent>();
		name = name.replaceAll(a.a(""), "");
	}
	
	public WFRTab(String n,Resources r) {
		this(n,r,false);		
	}
	
	public void addComponent(WFRComponent iflex) {
		components.add(iflex);
	}
	
	public Integer getOrder() {
		return order;
	}

}
