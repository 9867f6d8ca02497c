/*
 * Holds one fix_info entry of the fix XML as strings exactly as read, filled in one field at a
 * time by XMLContentHandler; nothing is parsed into numbers here.
 */
package com.lanmerix.saxXML;

public class FixIAP {

	 private String packageName;
	 private String device;
	 private String emblemAdd;
	 private String numAdd;
	 private String slotUnlock;
	 private String numCount;

	 /**
	  * Accessor names follow the XML element names rather than the field names: for example,
	  * setNum_Add fills numAdd from num_add.
	  */
	 public void setPackage_name(String name) {
		 packageName = name;
	 }

	 public String getDevice() {
		 return device;
	 }
	 public void setDevice(String id) {
		 device = id;
	 }

	 public String getEmblem_Add() {
		 return emblemAdd;
	 }
	 public void setEmblem_Add(String num) {
		 emblemAdd = num;
	 }

	 public String getNum_Add() {
		 return numAdd;
	 }
	 public void setNum_Add(String num) {
		 numAdd = num;
	 }

	 public String getSlot_Unlock() {
		 return slotUnlock;
	 }
	 public void setSlot_Unlock(String num) {
		 slotUnlock = num;
	 }

	 public String getNum_Count() {
		 return numCount;
	 }
	 public void setNum_Count(String num) {
		 numCount = num;
	 }
}
