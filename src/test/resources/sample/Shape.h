#ifndef SHAPE_H
#define SHAPE_H

#include "Base.h"
#include "Unused.h"

class Ghost;

/* A shape drawn on a canvas */
class Shape : public Base
{
public:
	Shape(Canvas* c);
	int area(Canvas* c);
private:
	Canvas* m_canvas;
};

#endif
