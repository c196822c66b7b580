package app.model;

// This class does nothing.

/** @noinspection unused*/
public abstract class EmptyBase {
}
