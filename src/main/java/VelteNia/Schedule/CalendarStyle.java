package VelteNia.Schedule;

public enum CalendarStyle {
    TIME_STYLE,
    ALLDAY_STYLE,
    FREQUENCY_STYLE,
    MEMORIAL_STYLE,
    TODO_STYLE,
    TODOFREQUENCY_STYLE,
}
