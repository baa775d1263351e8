package androidx.databinding;

/**
 * The app's data binding mapper, which DataBindingUtil looks up by this name (the data binding
 * compiler generates it in an Android build): the app module's mapper, which brings in the
 * mappers of the modules it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.amazon.wellness.DataBinderMapperImpl());
  }
}
