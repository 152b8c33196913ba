/*
 * Exposes the call log kept by native code to Java. The static native methods fetch, delete and
 * version-check entries. Entries come back as Record objects, whose label methods turn raw fields
 * into display text with Android's DateUtils and string resources. Result and Direction only wrap
 * the enums for how a call ended and which way it went. The native init is called from
 * Instance2.init during library startup.
 */
package cz.dorvezo.libsoftphone2;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import cz.dorvezo.libsoftphone.R;

public final class CallHistory
{
    /**
     * Native setup for this class, called from Instance2.init after Instance.init and before
     * Tree.init.
     */
    static native void init();

    public final static class Direction
    {
        public enum Type
        {
            unknown,
            incoming,
            outgoing,
        }
    }

    public final static class Result
    {
        public enum Type
        {
            unknown,
            accepted,
            missed,
            rejected,
            busy,
            answered,
            unanswered,
            canceled,
            error,
            forwarded,
            initiated,
            answeredElsewhere,
        }

        /**
         * Maps a result to its localized string resource; unknown and answeredElsewhere have no
         * resource and fall to the default branch, which returns an empty string without calling
         * getText.
         */
        public static CharSequence getLabel(Context context, Type result)
        {
        	int id = 0;
        	switch (result)
        	{
        	case accepted:
        		id = R.string.call_history_result_accepted;
        		break;
        	case missed:
        		id = R.string.call_history_result_missed;
        		break;
        	case rejected:
        		id = R.string.call_history_result_rejected;
        		break;
        	case busy:
        		id = R.string.call_history_result_busy;
        		break;
        	case answered:
        		id = R.string.call_history_result_answered;
        		break;
        	case unanswered:
        		id = R.string.call_history_result_unanswered;
        		break;
        	case canceled:
        		id = R.string.call_history_result_canceled;
        		break;
        	case error:
        		id = R.string.call_history_result_error;
        		break;
        	case forwarded:
        		id = R.string.call_history_result_forwarded;
        		break;
        	case initiated:
        		id = R.string.call_history_result_initiated;
        		break;
        	default:
        		return "";
        	}

            // Every branch that reaches here has set id, so the initial 0 is never passed to
            // getText.
            return context.getText(id);
        }
    }

    /**
     * One log entry as built by the native methods. date is in epoch milliseconds, since
     * getDateLabel compares it with Time.toMillis. elapsed and duration go to formatElapsedTime,
     * which counts seconds.
     */
    public final static class Record
    {
        public long id;
        public long date;
        public long elapsed;
        public long duration;
        public String title;
        public String number;
        public Result.Type result;
        public Direction.Type direction;
        public String recording;

        public Record(long id, long date, long elapsed, long duration, 
                Result.Type result, Direction.Type direction, String title, 
                String number, String recording)
        {
            this.id = id;
            this.date = date;
            this.elapsed = elapsed;
            this.duration = duration;
            this.result = result;
            this.direction = direction;
            this.title = title;
            this.number = number;
            this.recording = recording;
        }

        /** Whether the given record has the same number as this one */
        public boolean group(Record next)
        {
            // A null next ends a group; otherwise records are grouped only on exact string
            // equality of number, so two differently written forms of one number stay apart.
            return next != null && next.number.equals(this.number);
        }

        public String getTimeLabel(Context context)
        {
            // time with date and year
            return DateUtils.formatDateTime(context, date, 2837);
        }

        /**
         * Picks a label by comparing date with day boundaries counted back from local midnight
         * today: at or after it gives the time, the one day before gives the yesterday string, the
         * six days before that give the weekday, and anything older gives the date.
         */
        public String getDateLabel(Context context)
        {
            Time time = new Time();

            // Clearing hour, minute and second turns the current moment into midnight at the start
            // of today in the local zone.
            time.setToNow();
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            if (date >= time.toMillis(false)) 
            {
                // today: time only
                return DateUtils.formatDateTime(context, date, 2817);
            }
            else
            {
                // yesterday
                time.monthDay -= 1;
                // monthDay now points one day back, so with today starting at T, dates from T
                // minus one day up to T read as yesterday.
                if (date >= time.toMillis(true)) 
                {
                    return context.getString(R.string.yesterday);
                }
                else
                {
                    // this week: weekday
                    time.monthDay -= 6;
                    // monthDay is now seven days back, so a date three days ago lands here and
                    // shows its weekday, while one from eight days ago falls through to the date
                    // format.
                    if (date >= time.toMillis(true)) 
                    {
                        return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_WEEKDAY);
                    }
                    else
                    {
                        // older: date
                        return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE);
                    }
                }
            }
        }

        public String getElapsedLabel()
        {
            // formatElapsedTime takes seconds, so 75 gives 01:15 and 3725 gives 1:02:05.
            return DateUtils.formatElapsedTime(elapsed);
        }

        public String getDurationLabel()
        {
            return DateUtils.formatElapsedTime(duration);
        }

        public CharSequence getResultLabel(Context context)
        {
            return Result.getLabel(context, result);
        }
    }

    /**
     * The methods below are implemented natively; getRecord, getAllRecords and getChangedRecords
     * hand back Record objects built by that code.
     */
    public static native boolean deleteAllRecords();
    public static native boolean deleteRecord(long id);
    public static native boolean deleteMissedRecords();
    public static native void deleteRecording(long id);
    public static native long getVersion();
    public static native Record getRecord(long id);
    public static native Record[] getAllRecords();
    public static native Record[] getChangedRecords();
}
