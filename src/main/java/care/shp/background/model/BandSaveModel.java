/*
 * Holds the totals of one exercise session (times, calories, distance, speed, heart-rate extremes
 * and time per heart-rate zone) together with a list of heart-rate samples, all as public fields
 * marked for Gson. Every field carries @Expose, so a Gson instance set to write only exposed
 * fields still writes all of them. The setters only assign values and run no checks, and fields
 * that are never set keep Java defaults: 0 for numbers and null for strings and the list.
 */
package care.shp.background.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BandSaveModel
{
    @Expose
    public double avgSpeed;

    @Expose
    public int calory;

    /**
     * The start and end times are stored as plain strings, and nothing here parses them or checks
     * their format.
     */
    @Expose
    public String endDateTime;

    @Expose
    public String exerciseId;

    @Expose
    public int exerciseMinute;

    @Expose
    public int fatBurnMinute;

    @Expose
    public int heartrateAvg;

    @Expose
    public int heartrateMax;

    @Expose
    public int heartrateMin;

    /**
     * The five zone times are separate int fields with no setters, so each one must be assigned
     * directly on the public field.
     */
    @Expose
    public int hrmZone1Tm;

    @Expose
    public int hrmZone2Tm;

    @Expose
    public int hrmZone3Tm;

    @Expose
    public int hrmZone4Tm;

    @Expose
    public int hrmZone5Tm;

    @Expose
    public int muscleStrengthMinute;

    @Expose
    public double moveDistance;

    @Expose
    public String startDateTime;

    /**
     * setHeartrateList stores the caller's list reference itself, so later changes the caller
     * makes to that list show up here as well.
     */
    @Expose
    public List<HeartRateList> heartrateList;

    /**
     * Only this nested record implements Serializable; the outer class does not, so just these
     * entries can go through Java serialization on their own.
     */
    public static class HeartRateList implements Serializable
    {
        @Expose
        public String address;

        @Expose
        public String bdExrcsTm;

        @Expose
        public String bndFmVer;

        @Expose
        public int hrm;

        public void setHrm(int hrm)
        {
            this.hrm = hrm;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }

        public void setBndFmVer(String bndFmVer)
        {
            this.bndFmVer = bndFmVer;
        }

        public void setBdExrcsTm(String bdExrcsTm)
        {
            this.bdExrcsTm = bdExrcsTm;
        }
    }

    public void setExerciseId(String exerciseId)
    {
        this.exerciseId = exerciseId;
    }

    public void setExerciseMinute(int exerciseMinute)
    {
        this.exerciseMinute = exerciseMinute;
    }

    public void setCalory(int calory)
    {
        this.calory = calory;
    }

    public void setStartDateTime(String startDateTime)
    {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(String endDateTime)
    {
        this.endDateTime = endDateTime;
    }

    public void setMoveDistance(double moveDistance)
    {
        this.moveDistance = moveDistance;
    }

    public void setAvgSpeed(double avgSpeed)
    {
        this.avgSpeed = avgSpeed;
    }

    public void setHeartrateMax(int heartrateMax)
    {
        this.heartrateMax = heartrateMax;
    }

    public void setHeartrateMin(int heartrateMin)
    {
        this.heartrateMin = heartrateMin;
    }

    public void setHeartrateAvg(int heartrateAvg)
    {
        this.heartrateAvg = heartrateAvg;
    }

    public void setFatBurnMinute(int fatBurnMinute)
    {
        this.fatBurnMinute = fatBurnMinute;
    }

    public void setMuscleStrengthMinute(int muscleStrengthMinute)
    {
        this.muscleStrengthMinute = muscleStrengthMinute;
    }

    public void setHeartrateList(List<HeartRateList> heartrateList)
    {
        this.heartrateList = heartrateList;
    }
}
