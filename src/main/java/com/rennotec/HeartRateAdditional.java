/*
 * Computes all three estimates once, in the constructor, from the sample time, the heart rate and
 * the profile. It keeps them in final fields that the getters only read, so an instance never
 * changes after it is built.
 */
package com.rennotec;

import java.util.Calendar;

/**
 * Estimates blood pressure and blood oxygen from one heart-rate sample and the wearer's profile.
 * It is a rough estimate, not a measurement. With BMI = kg / m² (22 when height or weight is
 * missing), male = sex 0, and night = the sample's local hour before 6:
 * <pre>
 * systolic  = 115 + 0.3 (heart - 70) + 0.5 (age - 30) + 1.0 (BMI - 22) + (male ? 4 : 0) - (night ? 8 : 0)
 * diastolic =  75 + 0.2 (heart - 70) + 0.3 (age - 30) + 0.7 (BMI - 22) + (male ? 2 : 0) - (night ? 5 : 0)
 * SpO2      =  98 - (heart > 100 ? (heart - 100) / 30 : 0) - (age >= 60 ? 1 : 0) - (BMI >= 30 ? 1 : 0)
 *                 - (night ? 1 : 0)
 * </pre>
 * rounded and kept within 90-160 (systolic), 60-100 (diastolic) and 94-99 (SpO2).
 */
public class HeartRateAdditional {
    private final int diastolic;
    private final int systolic;
    private final int oxygen;

    public HeartRateAdditional(long timeSec, int heart, int heightCm, int weightKg, int sex, int age) {
        double meters = heightCm / 100.0;
        // Both height and weight must be positive for the real BMI to be used; for example, 175 cm
        // and 70 kg give 70 / 1.75² ≈ 22.86.
        double bmi = heightCm > 0 && weightKg > 0 ? weightKg / (meters * meters) : 22;
        boolean male = sex == 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeSec * 1000L);
        // Calendar.getInstance uses the phone's default time zone, so the same timeSec can count
        // as night on one phone and as day on another. timeSec is in seconds and is scaled to
        // milliseconds first.
        boolean night = calendar.get(Calendar.HOUR_OF_DAY) < 6;

        // Worked case: heart 80, age 40, BMI 22.86, male and daytime give 115 + 3 + 5 + 0.86 + 4 =
        // 127.86, rounded to 128. Diastolic is 75 + 2 + 3 + 0.6 + 2 = 82.6, rounded to 83.
        systolic = clamp(115 + 0.3 * (heart - 70) + 0.5 * (age - 30) + 1.0 * (bmi - 22)
                + (male ? 4 : 0) - (night ? 8 : 0), 90, 160);
        diastolic = clamp(75 + 0.2 * (heart - 70) + 0.3 * (age - 30) + 0.7 * (bmi - 22)
                + (male ? 2 : 0) - (night ? 5 : 0), 60, 100);
        // (heart - 100) / 30 is integer division, so heart 129 loses nothing and heart 130 loses
        // one point. The floor of 94 caps the total loss.
        oxygen = clamp(98 - (heart > 100 ? (heart - 100) / 30 : 0) - (age >= 60 ? 1 : 0)
                - (bmi >= 30 ? 1 : 0) - (night ? 1 : 0), 94, 99);
    }

    private static int clamp(double value, int min, int max) {
        // Math.round rounds half up and returns a long, hence the cast; for example, 160.7 rounds
        // to 161 and is then held at 160.
        return (int) Math.max(min, Math.min(max, Math.round(value)));
    }

    /** Diastolic pressure in mmHg. */
    public int getDiastolic() {
        return diastolic;
    }

    /** Systolic pressure in mmHg. */
    public int getSystolic() {
        return systolic;
    }

    /** Blood oxygen (SpO2) in percent. */
    public int getBloodOxygen() {
        return oxygen;
    }
}
