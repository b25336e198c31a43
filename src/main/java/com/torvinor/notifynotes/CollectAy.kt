/*
 * A MainActivity subclass with no members, so it behaves exactly as MainActivity.
 */
package com.torvinor.notifynotes

class CollectAy : MainActivity()
