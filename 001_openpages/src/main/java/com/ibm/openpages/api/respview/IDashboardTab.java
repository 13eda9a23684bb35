package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.Id;

import java.util.List;
import java.util.UUID;

/**
 * Defines dashboard tab.
 */
public interface IDashboardTab {
	
	/**
	 * Defines dashboard tab type enum.
	 */
	public enum DashboardTabType {
		/**
		 * No semicolon is needed because the enum declares no other members. The constant is
		 * report, singular, unlike IDashboardPanel.DashboardPanelType.reports; valueOf matches
		 * names exactly, so this name does not carry over between the two enums.
		 */
		custom, myTasks, subscribed, oversight, report
	}

	/**
	 * @return Name of the tab
	 */
	public String getName();
	
	/** 
	 * @return Returns the dashboard tab type
	 */
	public DashboardTabType getType();
	
	/** 
	 * @return Returns unique identifier for the tab
	 */
	public UUID getUuid();
	
	/**
	 * @return the id of the report associated
	 */
	public Id getReportId();
	
	/** 
	 * @return Returns name label list
	 */
	public List<ILabel> getNameLabels();
	
	/**
	 * @param nameLabels set the name label for the tab
	 */
	public void setNameLabels(List<ILabel> nameLabels);
	
	/**
	 * @return Returns the dashboard panel list
	 */
	public List<IDashboardPanel> getPanels();
	
	/**
	 * @param panels Set the panels to the dashboard tab
	 */
	public void setPanels(List<IDashboardPanel> panels);
	
	/**
	 * @param uuid Set the unique identifier for the tab
	 */
	public void setUuid(UUID uuid);
	
	/**
	 * @param reportId the id of the report
	 */
	public void setReportId(Id reportId);
	
	/** 
	 * @return Returns if the tab is locked
	 */
	public boolean isLocked();
	
	/**
	 * @param locked Set the lock value
	 */
	public void setLocked(boolean locked);
	
	/** 
	 * @return Returns if the tab is hidden
	 */
	public boolean isHidden();
	
	/**
	 * @param hidden set the hidden value
	 */
	public void setHidden(boolean hidden);
}
