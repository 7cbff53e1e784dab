// Stand-in for Samsung Apps' Plasma item information (obfuscated l): an item of the group's list.
package com.samsungapps.plasma;

public class l {
}
