package unnamed;

// Where the card's settings come from; the start implements it and hands itself in.
public interface SettingsSource {
}
