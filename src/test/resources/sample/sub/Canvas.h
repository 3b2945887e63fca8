class Canvas
{
public:
	int width;
	int height;
};
