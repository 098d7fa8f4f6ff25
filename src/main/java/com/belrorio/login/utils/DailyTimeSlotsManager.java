/*
 * Builds a fixed table of 96 quarter-hour slots for a day and tracks which slots are overlapped by
 * events running past their own start slot. Callers first fill the slots with events and then call
 * markInterSlotConflict. That method takes each slot's last event, finds the slot its end time
 * falls in, flags every slot in between, and records the later IDs against the starting slot. The
 * two isSlotConflicted queries read those recorded lists, and clear empties the events, flags and
 * lists while keeping the slots.
 */
package com.belrorio.login.utils;

import com.belrorio.login.xml.EventXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DailyTimeSlotsManager {
	private HashMap<Integer, DailyTimeSlot> timeSlots;
	private HashMap<Integer, List<Integer>> timeSlotConflicts;

	public DailyTimeSlotsManager() {
		timeSlots = null;
		timeSlotConflicts = null;
		timeSlots = new HashMap<Integer, DailyTimeSlot>();
		timeSlotConflicts = new HashMap<Integer, List<Integer>>();
		createTimeSlots();
	}

	private void createTimeSlots() {
		int startHour;
		int startMinute;
		DailyTimeSlot slot;
		int incID = 0;

		// IDs run in time order with ID = hour * 4 + minute / 15, so 10:30 is slot 42 and 23:45 is
		// slot 95. Every slot gets an empty conflict list, so later lookups by ID find a list.
		for(startHour = 0; startHour <= 23; ++startHour) {
			for(startMinute = 0; startMinute <= 45; startMinute += 15) {
				slot = new DailyTimeSlot(incID);
				slot.setStartHour(startHour);
				slot.setStartMinute(startMinute);

				timeSlots.put(Integer.valueOf(incID), slot);
				timeSlotConflicts.put(Integer.valueOf(incID), new ArrayList<Integer>());
				++incID;
			}
		}
	}

	public DailyTimeSlot getMatchingTimeSlot(int hour, int minute) {
		DailyTimeSlot matchingSlot = null;

		// Slots arrive in ascending ID order, so the last one kept is the latest quarter in that
		// hour not after the minute. For example, 10:40 matches 10:00, 10:15 and 10:30 and returns
		// 10:30. An hour outside 0 to 23 or a negative minute matches nothing and gives null.
		for(DailyTimeSlot slot : getTimeSlots()) {
			if(hour == slot.getStartHour() && minute >= slot.getStartMinute())  {
				matchingSlot = slot;
			}
		}

		return(matchingSlot);
	}

	public void markInterSlotConflict() {
		EventXmlData lastEvent;
		String lastEventEndDateTime;
		String parseLastEndDateTime[];
		int fromSlotID;
		int lastEventEndHour;
		int lastEventEndMinute;
		DailyTimeSlot endSlot;
		
		int endSlotID;
		
		// mark the slots covered by each slot's last event as conflicted
		for(DailyTimeSlot slot : getTimeSlots()) {			
			lastEvent = slot.getEventWithLongestDuration();
			
			if(lastEvent != null) {
				lastEventEndDateTime = lastEvent.getEventEndDateTime();
				// Only the hour and minute after the space are used, so the end date plays no part
				// in choosing the end slot.
				parseLastEndDateTime = lastEventEndDateTime.split(" ")[1].split(":");
				lastEventEndHour = Integer.parseInt(parseLastEndDateTime[0]);
				lastEventEndMinute = Integer.parseInt(parseLastEndDateTime[1]);
				
				fromSlotID = slot.getId();
				endSlot = getMatchingTimeSlot(lastEventEndHour, lastEventEndMinute);
				endSlotID = endSlot.getId();

				markFromSlotToSlotAsConflicted(fromSlotID, endSlotID);
			}
		}
	}

	private void markFromSlotToSlotAsConflicted(int fromSlot, int endSlot) {
		List<DailyTimeSlot> lastEventConflictSlots = new ArrayList<DailyTimeSlot>();
		List<Integer> conflictSlotIDs = null;
		DailyTimeSlot qryTimeSlot;

		conflictSlotIDs = timeSlotConflicts.get(Integer.valueOf(fromSlot));
		
		// The range is inclusive and ascending; when the end slot's ID is lower than the start's,
		// as for an event ending after midnight, nothing is marked. Running this again for the
		// same start slot appends the same IDs a second time, so clear must run before marking
		// again.
		for(int slotID = fromSlot; slotID <= endSlot; ++slotID) {
			qryTimeSlot = timeSlots.get(Integer.valueOf(slotID));
			qryTimeSlot.setToConflictWithOtherSlots();
			lastEventConflictSlots.add(qryTimeSlot);

			if(slotID != fromSlot) {
				conflictSlotIDs.add(Integer.valueOf(qryTimeSlot.getId()));
			}
		}
	}

	public boolean isSlotConflictedFromPreviousSlots(int startSlotID) {
		boolean isSlotConflictedFrom = false;
		int qrySlotID;

		for(DailyTimeSlot ts : getTimeSlots()) {
			qrySlotID = ts.getId();
			
			// Only slots before startSlotID can have recorded it, since marking stores only IDs
			// above the starting slot.
			if(qrySlotID >= startSlotID) {
				break;
			}

			for(Integer qryConflictID : timeSlotConflicts.get(Integer.valueOf(qrySlotID))) {
				if(qryConflictID.intValue() == startSlotID) {
					isSlotConflictedFrom = true;
					break;
				}
			}
			
			if(isSlotConflictedFrom) {
				break;
			}
		}
		
		return(isSlotConflictedFrom);
	}
	
	public boolean isSlotConflictedInForwardSlots(int startSlotID) {
		boolean isSlotConflicted = false;
		List<Integer> conflictingSlotIDs;

		conflictingSlotIDs = timeSlotConflicts.get(Integer.valueOf(startSlotID));
		
		if(conflictingSlotIDs.size() > 0) {
			for(Integer conflictSlotID : conflictingSlotIDs) {
				if(timeSlots.get(Integer.valueOf(conflictSlotID.intValue())).getEvents().size() > 0) {
					isSlotConflicted = true;
					break;
				}
			}
		}

		return(isSlotConflicted);
	}

	public List<DailyTimeSlot> getTimeSlots() {
		List<DailyTimeSlot> slots = new ArrayList<DailyTimeSlot>();
		TreeMap<Integer, DailyTimeSlot> tmap = new TreeMap<Integer, DailyTimeSlot>();

		tmap.putAll(timeSlots);
		   
		for(Map.Entry<Integer, DailyTimeSlot> entry : tmap.entrySet()) {
			   slots.add(entry.getValue());
		}
		
		return(slots);
	}

	public void clear() {
		for(DailyTimeSlot slot : timeSlots.values()) {
			slot.clear();
			slot.resetToConflictWithOtherSlots();
		}

		for(List<Integer> conflicts : timeSlotConflicts.values()) {
			conflicts.clear();
		}
	}
}
