/*
 * Contract for call screens that report which controls apply: getCallStateFunctions builds the set
 * for a call state and a list of call states, and getGroupStateFunctions builds the set for a
 * group. CallStateFunctions holds plain boolean flags, all false until set.
 */
package cz.dorvezo.softphone;

import cz.dorvezo.libsoftphone.CallState;

import java.util.List;

interface IWhitelabelCallActivity {
	class CallStateFunctions {
		public boolean hangup;
		public boolean speaker;
		public boolean mute;
		public boolean hold;
		public boolean reject;
		public boolean ignore;
		public boolean record;
		public boolean keypad;
		public boolean transfer;
		public boolean answer;
		public boolean group;
		public boolean main;
		public boolean retry;
		public boolean workspace;
		public boolean close;
	};

	CallStateFunctions getCallStateFunctions(CallState.Type callState, List<?> callStates);
	CallStateFunctions getGroupStateFunctions();

}
