package beldetia.standardizer.actions.editors;

import beldetia.standardizer.StandardizerAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandardizerActionEditorInstanceProvider {
    
    private static final String CAN_NOT_CREATE_EDITOR = "Can not create editor: ";
    
    protected static final Map<String, ActionEditor<StandardizerAction>> EDITOR_CACHE = new HashMap<String, ActionEditor<StandardizerAction>>();

    @SuppressWarnings("unchecked")
    public static ActionEditor<StandardizerAction> getEditor(StandardizerAction standardizerAction) {
        // action editor is not initialized if action editor class name is not set (no editor is needed)
        if (standardizerAction.getDescriptor().getEditorClassName() == null || standardizerAction.getDescriptor().getEditorClassName().trim().isEmpty()) {
            return null;
        }
        
        // retrieve editor from cache
        ActionEditor<StandardizerAction> editor = EDITOR_CACHE.get(standardizerAction.getDescriptor().getEditorClassName());
        // if editor is not cached, create, initialize and cache it
        if (editor == null) {
            editor = createAndCacheEditor(standardizerAction.getClass(), standardizerAction.getDescriptor().getEditorClassName());
        }
        return editor;
    }
    
    @SuppressWarnings("unchecked")
    public static ActionEditor<StandardizerAction> getDefaultEditor() {
        // retrieve default editor from cache
        ActionEditor<StandardizerAction> editor = EDITOR_CACHE.get(DefaultStandardizerActionEditor.class.getName());
        // if editor is not cached, create, initialize and cache it
        if (editor == null) {
            editor = createAndCacheEditor(StandardizerAction.class, DefaultStandardizerActionEditor.class.getName());
        }
        return editor;
    }
    
    @SuppressWarnings("unchecked")
    protected static ActionEditor<StandardizerAction> createAndCacheEditor(Class<? extends StandardizerAction> standardizerActionClass,
                                                                           String editorClassName) {
        try {
            Class<?> editorClass = Class.forName(editorClassName, false, standardizerActionClass.getClassLoader());
            Constructor<?> constructor = editorClass.getConstructor();
            Object editor = constructor.newInstance();
            
            if (!(editor instanceof ActionEditor)) {
                return null;
            }
            
            // only editors that could be created successfully are cached
            EDITOR_CACHE.put(editorClassName, (ActionEditor<StandardizerAction>) editor);
            // cast is safe since above instanceof check
            return (ActionEditor<StandardizerAction>) editor;
        } catch (ClassNotFoundException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (SecurityException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (NoSuchMethodException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (IllegalArgumentException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (InstantiationException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (IllegalAccessException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        } catch (InvocationTargetException e) {
            Logger.getLogger(StandardizerActionEditorInstanceProvider.class.getName()).log(Level.WARNING, CAN_NOT_CREATE_EDITOR + editorClassName, e);
        }
        
        // if did not return till this point no editor is cached (if editor was available, retrieved from cache)
        return null;
    }
    
    public static void clearCache() {
        // just clear the cache
        EDITOR_CACHE.clear();
    }

}
