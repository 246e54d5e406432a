package unnamed;

import java.util.Vector;

/**
 * Hooks through which the game pushes UI changes and key events; every widget call names its
 * target by an int object id rather than by reference.
 */
public interface GameCallback {
	void setStringValue (int object, String value, int preValue);
    void setState(int object, int state);                    
    void setItems(int object,Vector items);              
    void setLabel(int object, int id,String label);            
    void showWidget(int object);                                      
    void hideWidget(int object);                                      
    void setValue(int object,int value);                           
    void showMessage(int type,String msg,String title);          
    void setText (int obj,String text);                            
    void showLabel(int object, int type,String label);         
    void onKeyPressed(int key);                                 
    void onKeyReleased(int key);                              
    /**
     * Z is the layer the object is added to; index gives its position there.
     */
    void addObject(int Z,GameObject obj, String label, int index);
}
