package androidx.databinding;

/**
 * The app's data binding component, which the data binding compiler generates in an Android
 * build: it would give the binding adapters that are instance methods; the app's layouts use none.
 */
public interface DataBindingComponent {}
